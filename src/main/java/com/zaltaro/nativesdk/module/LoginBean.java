/*
 * Holds the parsed reply of login-style requests: the outer object adds a msg member, mapped to
 * the nested MsgBean of account and session fields. RegisterRequest names this class as its
 * response type, so BaseRequest hands a success body to Gson. Gson fills the fields by reflection
 * from JSON keys spelled exactly like the snake_case field names, since no annotation renames
 * them. That parse writes fields directly and does not go through the setters. Keys the body lacks
 * leave a field at its Java default.
 */
package com.zaltaro.nativesdk.module;

import java.util.List;

/**
 * Adds only msg to what CommonBean declares; Gson walks superclasses, so any fields CommonBean has
 * are filled from the same body.
 */
public class LoginBean extends CommonBean {
    /**
     * Filled from the body's msg key only on the success path. When the server code is nonzero,
     * BaseRequest reads msg as a plain string and never builds a LoginBean.
     */
    private MsgBean msg;

    /**
     * Stores the passed reference as is, so later changes to that MsgBean show through this bean.
     */
    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    /**
     * Null if the body had no msg key or held JSON null there.
     */
    public MsgBean getMsg() {
        return msg;
    }


    /**
     * Static, so Gson can create it without an enclosing LoginBean. It uses the implicit
     * no-argument constructor, which also runs the field initializers below.
     */
    public static class MsgBean {

        /**
         * String fields stay null when their key is absent, while int fields such as open_id stay
         * 0, so a missing int reads the same as a real zero.
         */
        private String bind_phone;
        private String ivc;
        private String compellation_name;
        private String create_time;
        private int open_id;
        private String kefu_switch;
        private int score;
        private String login_key;
        private int bind_mail_statu;
        private String mail;
        private String safe_question;
        private String username;
        private int bind_statu;
        private int power;
        /**
         * Held as a 32-bit int, so the JSON number must fit int range for Gson to accept it.
         */
        private int timestamp;
        private String safe_answer;
        private int login_count;
        private String birthday;
        private String game_url;
        private String nickname;
        private int youai_star;
        private int msg_count;
        private String identity_card;
        private String mobile_helper_number;
        private String face;
        private String token;
        private int float_button;// 悬浮球开关
        private int is_guest;// 是否为游客
        private int force_auth;// 强制实名开关
        /**
         * Gson builds both lists from JSON arrays of strings. An absent key leaves the field null
         * rather than an empty list, so readers must null-check before iterating.
         */
        private List<String> kefu_info;
        private List<String> question_list;
        /**
         * The initializer makes 1 the value when the reply has no show_agreement key, because the
         * constructor runs before Gson writes the keys it finds. An explicit 0 in the reply
         * replaces it.
         */
        private int show_agreement = 1;// 是否展示隐私协议弹窗

        /**
         * Each setter stores its argument unchanged, with no checks or conversion.
         */
        public void setBind_phone(String bind_phone) {
            this.bind_phone = bind_phone;
        }

        public void setIvc(String ivc) {
            this.ivc = ivc;
        }

        public void setCompellation_name(String compellation_name) {
            this.compellation_name = compellation_name;
        }

        public void setFloat_button(int float_button) {
            this.float_button = float_button;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setOpen_id(int open_id) {
            this.open_id = open_id;
        }

        public void setKefu_switch(String kefu_switch) {
            this.kefu_switch = kefu_switch;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setLogin_key(String login_key) {
            this.login_key = login_key;
        }

        public void setBind_mail_statu(int bind_mail_statu) {
            this.bind_mail_statu = bind_mail_statu;
        }

        public void setMail(String mail) {
            this.mail = mail;
        }

        public void setSafe_question(String safe_question) {
            this.safe_question = safe_question;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setBind_statu(int bind_statu) {
            this.bind_statu = bind_statu;
        }

        public void setPower(int power) {
            this.power = power;
        }

        public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }

        public void setSafe_answer(String safe_answer) {
            this.safe_answer = safe_answer;
        }

        public void setLogin_count(int login_count) {
            this.login_count = login_count;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setGame_url(String game_url) {
            this.game_url = game_url;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setYouai_star(int youai_star) {
            this.youai_star = youai_star;
        }

        public void setMsg_count(int msg_count) {
            this.msg_count = msg_count;
        }

        public void setIdentity_card(String identity_card) {
            this.identity_card = identity_card;
        }

        public void setMobile_helper_number(String mobile_helper_number) {
            this.mobile_helper_number = mobile_helper_number;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setIs_guest(int is_guest) {
            this.is_guest = is_guest;
        }

        public void setForce_auth(int force_auth) {
            this.force_auth = force_auth;
        }

        public void setKefu_info(List<String> kefu_info) {
            this.kefu_info = kefu_info;
        }

        public void setQuestion_list(List<String> question_list) {
            this.question_list = question_list;
        }

        /**
         * Passing 0 here replaces the default of 1 set at construction.
         */
        public void setShow_agreement(int show_agreement) {
            this.show_agreement = show_agreement;
        }

        /**
         * Getters return the stored values directly; the list getters hand out the live list, so a
         * caller that edits it edits this bean.
         */
        public int getBind_mail_statu() {
            return bind_mail_statu;
        }

        public String getBind_phone() {
            return bind_phone;
        }

        public int getBind_statu() {
            return bind_statu;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getCompellation_name() {
            return compellation_name;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getFace() {
            return face;
        }

        public int getFloat_button() {
            return float_button;
        }

        public int getForce_auth() {
            return force_auth;
        }

        public String getGame_url() {
            return game_url;
        }

        public String getIdentity_card() {
            return identity_card;
        }

        public int getIs_guest() {
            return is_guest;
        }

        public String getIvc() {
            return ivc;
        }

        public List<String> getKefu_info() {
            return kefu_info;
        }

        public String getKefu_switch() {
            return kefu_switch;
        }

        public int getLogin_count() {
            return login_count;
        }

        public String getLogin_key() {
            return login_key;
        }

        public String getMail() {
            return mail;
        }

        public String getMobile_helper_number() {
            return mobile_helper_number;
        }

        public int getMsg_count() {
            return msg_count;
        }

        public String getNickname() {
            return nickname;
        }

        public int getOpen_id() {
            return open_id;
        }

        public int getPower() {
            return power;
        }

        public List<String> getQuestion_list() {
            return question_list;
        }

        public String getSafe_answer() {
            return safe_answer;
        }

        public String getSafe_question() {
            return safe_question;
        }

        /**
         * Reads 1 unless the reply or setShow_agreement supplied another value.
         */
        public int getShow_agreement() {
            return show_agreement;
        }

        public int getScore() {
            return score;
        }

        public int getTimestamp() {
            return timestamp;
        }

        public String getToken() {
            return token;
        }

        public String getUsername() {
            return username;
        }

        public int getYouai_star() {
            return youai_star;
        }

        /**
         * Lists all 32 fields in declaration order, with string values in single quotes and ints
         * and lists bare; a null string prints as 'null' inside the quotes.
         */
        @Override
        public String toString() {
            return "MsgBean{" +
                    "bind_phone='" + bind_phone + '\'' +
                    ", ivc='" + ivc + '\'' +
                    ", compellation_name='" + compellation_name + '\'' +
                    ", create_time='" + create_time + '\'' +
                    ", open_id=" + open_id +
                    ", kefu_switch='" + kefu_switch + '\'' +
                    ", score=" + score +
                    ", login_key='" + login_key + '\'' +
                    ", bind_mail_statu=" + bind_mail_statu +
                    ", mail='" + mail + '\'' +
                    ", safe_question='" + safe_question + '\'' +
                    ", username='" + username + '\'' +
                    ", bind_statu=" + bind_statu +
                    ", power=" + power +
                    ", timestamp=" + timestamp +
                    ", safe_answer='" + safe_answer + '\'' +
                    ", login_count=" + login_count +
                    ", birthday='" + birthday + '\'' +
                    ", game_url='" + game_url + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", youai_star=" + youai_star +
                    ", msg_count=" + msg_count +
                    ", identity_card='" + identity_card + '\'' +
                    ", mobile_helper_number='" + mobile_helper_number + '\'' +
                    ", face='" + face + '\'' +
                    ", token='" + token + '\'' +
                    ", float_button=" + float_button +
                    ", is_guest=" + is_guest +
                    ", force_auth=" + force_auth +
                    ", kefu_info=" + kefu_info +
                    ", question_list=" + question_list +
                    ", show_agreement=" + show_agreement +
                    '}';
        }
    }
}
