/*
 * Gson-mapped reply to loginUser and createUser, whose result carries the session_id that
 * ErrorHandler writes into the stored user.
 */
package com.obsarix.obsarix.Network;

public class ResBodyLogin {

    public class Result {
        public String session_id;
        public Result(String session_id) {
            this.session_id = session_id;
        }
    }
    public String jsonprc;
    public String id;
    public Result result;
    public String error;
}
