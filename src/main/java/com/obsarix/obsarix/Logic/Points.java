package com.obsarix.obsarix.Logic;

/**
 * The user's points balance and the server's charging settings: the costs of a boosted chat and
 * of opening a hidden chat, the reward for an advertisement, and the points a dollar buys.
 */
public class Points {
    public int points;
    public int chat_boost_simple;
    public int chat_opening;
    public int advertisement;
    public int points_per_dollar;

    public Points(int points, int chat_boost_simple, int chat_opening, int advertisement, int points_per_dollar) {
        this.points = points;
        this.chat_boost_simple = chat_boost_simple;
        this.chat_opening = chat_opening;
        this.advertisement = advertisement;
        this.points_per_dollar = points_per_dollar;
    }
}
