/*
 * Gson-mapped reply to ServiceApi.getNotifications, whose result wraps a list of Notification
 * objects, with id and error beside it as in the other reply classes.
 */
package com.obsarix.obsarix.Network;

import com.obsarix.obsarix.Logic.Notification;

import java.util.List;

public class ResBodyNotifications {
    public class Result {
        public List<Notification> notifications;
        public Result(List<Notification> notifications) {
            this.notifications = notifications;
        }
    }

    public String jsonprc;
    public String id;
    public Result result;
    public String error;


}
