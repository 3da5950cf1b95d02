/*
 * Builds request bodies. Each object holds jsonprc, a method name, an id and one Param subclass,
 * chosen by the method name and by which constructor is called. Every constructor copies jsonprc,
 * method and id as given, then fills params from the User or the extra arguments, most often the
 * user's session_id. In the constructors with a switch, a method name that has no case leaves
 * params null, so each method name must be paired with its matching constructor. The Param classes
 * are inner (non-static) classes, so each instance is created through a PostBody and keeps a
 * reference to it.
 */
package com.obsarix.obsarix.Network;

import com.obsarix.obsarix.Logic.User;

import java.util.List;

public class PostBody {
    String jsonprc;
    String method;
    Param params;
    String id;

    /**
     * For methods that act on one numbered item. value becomes version in Param2 for login,
     * chat_id in Param4 for chat actions, and user_id in Param8 for get_user_info,
     * get_user_open_chat_list, subscribe, unsubscribe and share_profile. For example, like_chat
     * with value 42 yields Param4(session_id, 42).
     */
    public PostBody(String jsonprc, String method, User user, String id, Integer value) {
        this.jsonprc = jsonprc;
        this.method = method;

        switch (method) {
            case "login":
                // login here sends email, password and value, while the four-argument
                // constructor's login sends only email and password through Param12.
                this.params = new Param2(user.email, user.password, value);
                break;
            case "get_chat":
                this.params = new Param4(user.session_id, value);
                break;
            case "forward_chat":
                this.params = new Param4(user.session_id, value);
                break;
            case "undo_forward_chat":
                this.params = new Param4(user.session_id, value);
                break;
            case "like_chat":
                this.params = new Param4(user.session_id, value);
                break;
            case "undo_like_chat":
                this.params = new Param4(user.session_id, value);
                break;
            case "get_user_info":
                this.params = new Param8(user.session_id, value);
                break;
            case "get_user_open_chat_list":
                this.params = new Param8(user.session_id, value);
                break;
            case "delete_chat":
                this.params = new Param4(user.session_id, value);
                break;
            case "toggle_chat_anonymity":
                this.params = new Param4(user.session_id, value);
                break;
            case "mark_favourite":
                this.params = new Param4(user.session_id, value);
                break;
            case "unmark_favourite":
                this.params = new Param4(user.session_id, value);
                break;
            case "subscribe":
                this.params = new Param8(user.session_id, value);
                break;
            case "unsubscribe":
                this.params = new Param8(user.session_id, value);
                break;
            case "share_chat":
                this.params = new Param4(user.session_id, value);
                break;
            case "share_profile":
                this.params = new Param8(user.session_id, value);
                break;
        }
        this.id = id;

    }

    /**
     * For methods that need only the user. register sends email, username, password and autogen,
     * login sends email and password, and every other case sends just session_id in Param3.
     */
    public PostBody(String jsonprc, String method, User user, String id) {
        this.jsonprc = jsonprc;
        this.method = method;

        switch (method) {
            case "login":
                this.params = new Param12(user.email, user.password);
                break;
            case "register":
                this.params = new Param1(user.email, user.username, user.password, user.autogen);
                break;
            case "get_chat_list":
                this.params = new Param3(user.session_id);
                break;
            case "get_my_chat_list":
                this.params = new Param3(user.session_id);
                break;
            case "get_chart_chat_list":
                this.params = new Param3(user.session_id);
                break;
            case "get_my_user_info":
                this.params = new Param3(user.session_id);
                break;
            case "get_current_chats":
                this.params = new Param3(user.session_id);
                break;
            case "get_last_forwarded_list":
                this.params = new Param3(user.session_id);
                break;
            case "get_charging_info":
                this.params = new Param3(user.session_id);
                break;
            case "on_advertisement_watched":
                this.params = new Param3(user.session_id);
                break;
            case "on_chat_opened":
                this.params = new Param3(user.session_id);
                break;
            case "toggle_notification_status":
                this.params = new Param3(user.session_id);
                break;
            case "on_dollar_payed":
                this.params = new Param3(user.session_id);
                break;
            case "get_notifications":
                this.params = new Param3(user.session_id);
                break;
            case "toggle_my_user_deletion":
                this.params = new Param3(user.session_id);
                break;
            case "get_popular_tags":
                this.params = new Param3(user.session_id);
                break;
            case "accept_last_terms":
                this.params = new Param3(user.session_id);
                break;
            case "get_favourite_list":
                this.params = new Param3(user.session_id);
                break;
            case "get_subscriptions":
                this.params = new Param3(user.session_id);
                break;
        }
        this.id = id;
    }

    /**
     * Only create_chat is handled. Its eight fields are the user's session_id plus the arguments,
     * and the tags list is kept by reference, not copied.
     */
    public PostBody(String jsonprc, String method, User user, String text, String image, String chatSource, String booster, boolean anonymous, List<String> tags, String id, String category) {
        this.jsonprc = jsonprc;
        this.method = method;

        switch (method) {
            case "create_chat":
                this.params = new Param5(user.session_id, text, image, chatSource, booster, anonymous, tags, category);
                break;
        }
        this.id = id;

    }

    /**
     * Only get_messages is handled; it sends chat_id and passes onlyNew as only_new.
     */
    public PostBody(String jsonprc, String method, User user, String id, Integer chat_id, boolean onlyNew) {
        this.jsonprc = jsonprc;
        this.method = method;

        switch (method) {
            case "get_messages":
                this.params = new Param6(user.session_id, chat_id, onlyNew);
                break;

        }
        this.id = id;

    }

    /**
     * No switch: any method name gets Param7, with comment stored as text and comment_ext as
     * reply_to_username.
     */
    public PostBody(String jsonprc, String method, User user, String id, Integer chat_id, String comment, String comment_ext) {
        this.jsonprc = jsonprc;
        this.method = method;

        this.params = new Param7(user.session_id, chat_id, comment, comment_ext);
        this.id = id;

    }

    /**
     * The single string argument fcm means different things by method. It is the token for
     * set_fcm_token (Param11) and the tag for autocomplete_tag (Param17).
     */
    public PostBody(String jsonprc, String method, User user, String id, String fcm) {
        this.jsonprc = jsonprc;
        this.method = method;

        switch (method) {
            case "set_fcm_token":
                this.params = new Param11(user.session_id, fcm);
                break;
            case "autocomplete_tag":
                this.params = new Param17(user.session_id, fcm);
                break;
        }
        this.id = id;

    }

    /**
     * chat_id and text take different roles by method. report_chat sends them as chat_id and type
     * (Param15), report_comment as comment_id and type (Param18).
     */
    public PostBody(String jsonprc, String method, User user, String id, Integer chat_id, String text) {
        this.jsonprc = jsonprc;
        this.method = method;

        switch (method) {
            case "report_chat":
                this.params = new Param15(user.session_id, chat_id, text);
                break;
            case "report_comment":
                this.params = new Param18(user.session_id, chat_id, text);
                break;
        }
        this.id = id;

    }

    /**
     * Uses no User: recover_password sends secret_id, the new password and the email, with no
     * session.
     */
    public PostBody(String jsonprc, String method, String id, String secret_id, String password, String email) {
        this.jsonprc = jsonprc;
        this.method = method;

        switch (method) {
            case "recover_password":
                this.params = new Param14(secret_id, password, email);
                break;
        }
        this.id = id;

    }

    /**
     * Only request_password_recovery is handled; it sends just the email.
     */
    public PostBody(String jsonprc, String method, String id, String email) {
        this.jsonprc = jsonprc;
        this.method = method;

        switch (method) {
            case "request_password_recovery":
                this.params = new Param13(email);
                break;
        }
        this.id = id;

    }

    /**
     * No switch: any method name gets Param16, with the user's session_id and both lists as
     * passed.
     */
    public PostBody(String jsonprc, String method, User user, String id, List<String> tags, List<String> categories) {
        this.jsonprc = jsonprc;
        this.method = method;   this.params = new Param16(user.session_id, tags, categories);
        this.id = id;

    }

    /**
     * Only update_my_user_info is handled. A non-empty avatar picks Param9, which includes the
     * avatar; an empty one picks Param10, which has the same fields without an avatar. A null
     * avatar is not equal to the empty string, so it also takes the Param9 branch.
     */
    public PostBody(String jsonprc, String method, User user, String id, boolean xxxContent) {
        this.jsonprc = jsonprc;
        this.method = method;

        switch (method) {
            case "update_my_user_info":

                if (!"".equals(user.avatar)) {
                    this.params = new Param9(user.session_id, user.email, user.username, user.password, user.avatar, xxxContent, user.about, user.name);
                } else {
                    this.params = new Param10(user.session_id, user.email, user.username, user.password, xxxContent, user.about, user.name);
                }
                break;


        }
        this.id = id;

    }

    /**
     * Login credentials plus a version, which comes from the Integer constructor's value and may
     * be null.
     */
    public class Param2 extends Param {
        String email;
        String password;
        Integer version;

        public Param2(String email, String password, Integer version) {
            this.email = email;
            this.password = password;
            this.version = version;
        }

    }

    /**
     * Comment report: comment_id is filled from the report constructor's chat_id argument.
     */
    class Param18 extends Param {
        String session_id;
        Integer comment_id;
        String type;

        public Param18(String session_id, Integer comment_id, String type) {
            this.session_id = session_id;
            this.comment_id = comment_id;
            this.type = type;
        }
    }

    /**
     * Session plus the tag string for autocomplete_tag.
     */
    public class Param17 extends Param {
        String session_id;
        String tag;

        public Param17(String session_id, String tag) {
            this.session_id = session_id;
            this.tag = tag;
        }
    }

    /**
     * Session plus tag and category lists, both kept by reference.
     */
    class Param16 extends Param {
        String session_id;
        List<String> tags;
        List<String> categories;

        public Param16(String session_id, List<String> tags, List<String> categories) {
            this.session_id = session_id;
            this.tags = tags;
            this.categories = categories;
        }
    }

    /**
     * Chat report: the chat id plus a type string taken from the report constructor's text
     * argument.
     */
    class Param15 extends Param {
        String session_id;
        Integer chat_id;
        String type;

        public Param15(String session_id, Integer chat_id, String type) {
            this.session_id = session_id;
            this.chat_id = chat_id;
            this.type = type;
        }
    }

    /**
     * Has no session_id, like Param13: secret_id, new password and email.
     */
    class Param14 extends Param {
        String secret_id;
        String new_password;
        String email;

        public Param14(String secret_id, String new_password, String email) {
            this.secret_id = secret_id;
            this.new_password = new_password;
            this.email = email;
        }
    }

    /**
     * Email only, for request_password_recovery.
     */
    class Param13 extends Param {
        String email;

        public Param13(String email) {
            this.email = email;
        }
    }


    /**
     * Email and password, without the version that Param2 adds.
     */
    public class Param12 extends Param {
        String email;
        String password;

        public Param12(String email, String password) {
            this.email = email;
            this.password = password;
        }

    }

    /**
     * Session plus the token string for set_fcm_token.
     */
    public class Param11 extends Param {
        String session_id;
        String token;

        public Param11(String session_id, String token) {
            this.session_id = session_id;
            this.token = token;
        }

    }

    /**
     * Profile update without an avatar field; chosen when user.avatar equals the empty string.
     */
    public class Param10 extends Param {
        String session_id;
        String email;
        String username;
        String password;
        boolean xxx_content;
        String about;
        String name;

        public Param10(String session_id, String email, String username, String password, boolean xxxContent, String about, String name) {
            this.session_id = session_id;
            this.email = email;
            this.username = username;
            this.password = password;
            this.xxx_content = xxxContent;
            this.about = about;
            this.name = name;
        }
    }

    /**
     * Profile update that includes the avatar; otherwise it has the same fields as Param10.
     */
    public class Param9 extends Param {
        String session_id;
        String email;
        String username;
        String password;
        String avatar;
        boolean xxx_content;
        String about;
        String name;

        public Param9(String session_id, String email, String username, String password, String avatar, boolean xxx_content, String about, String name) {
            this.session_id = session_id;
            this.email = email;
            this.username = username;
            this.password = password;
            this.avatar = avatar;
            this.xxx_content = xxx_content;
            this.about = about;
            this.name = name;
        }
    }

    /**
     * Registration fields; there is no session_id, since register is built from email, username,
     * password and autogen.
     */
    public class Param1 extends Param {
        String email;
        String username;
        String password;
        boolean autogen;

        public Param1(String email, String username, String password, boolean autogen) {
            this.email = email;
            this.username = username;
            this.password = password;
            this.autogen = autogen;
        }
    }

    /**
     * Session plus user_id, for methods that target a user, such as subscribe or share_profile.
     */
    class Param8 extends Param {
        String session_id;
        Integer user_id;

        public Param8(String session_id, Integer user_id) {
            this.session_id = session_id;
            this.user_id = user_id;
        }
    }

    /**
     * Session, chat id, text and reply_to_username, from the comment constructor.
     */
    class Param7 extends Param {
        String session_id;
        Integer chat_id;
        String text;
        String reply_to_username;

        public Param7(String session_id, Integer chat_id, String text, String reply_to_username) {
            this.session_id = session_id;
            this.chat_id = chat_id;
            this.text = text;
            this.reply_to_username = reply_to_username;
        }
    }

    /**
     * Session, chat id and the only_new flag for get_messages.
     */
    class Param6 extends Param {
        String session_id;
        Integer chat_id;
        boolean only_new;

        public Param6(String session_id, Integer chat_id, boolean only_new) {
            this.session_id = session_id;
            this.chat_id = chat_id;
            this.only_new = only_new;
        }
    }

    /**
     * Chat creation fields; is_anonymous and chat_source take the constructor's anonymous and
     * chatSource arguments.
     */
    class Param5 extends Param {
        String session_id;
        String text;
        String image;
        String chat_source;
        String booster;
        boolean is_anonymous;
        List<String> tags;
        String category;

        public Param5(String session_id, String text, String image, String chat_source, String booster, boolean is_anonymous, List<String> tags, String category) {
            this.session_id = session_id;
            this.text = text;
            this.image = image;
            this.chat_source = chat_source;
            this.booster = booster;
            this.is_anonymous = is_anonymous;
            this.tags = tags;
            this.category = category;
        }
    }

    /**
     * Session plus chat_id, the shape most chat actions in the Integer constructor use.
     */
    class Param4 extends Param {
        String session_id;
        Integer chat_id;

        public Param4(String session_id, Integer chat_id) {
            this.session_id = session_id;
            this.chat_id = chat_id;
        }
    }

    /**
     * Session only; used by every four-argument-constructor method except login and register.
     */
    class Param3 extends Param {
        String session_id;

        public Param3(String session_id) {
            this.session_id = session_id;
        }
    }
}
