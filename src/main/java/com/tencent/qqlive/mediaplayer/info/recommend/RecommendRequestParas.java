/*
 * Holds the parameters of one recommendation request and cannot be changed once built; instances
 * are created only through the nested builder, whose one required argument is the id. Each builder
 * setter stores one value and returns the builder for chaining, and build copies every current
 * value into the final fields of a new instance. Values never set keep Java defaults: null for the
 * strings and the map, 0 for the ints. The extra parameter map is kept by reference, so later
 * changes to the caller's map show through getExtraParamsMap.
 */
package com.tencent.qqlive.mediaplayer.info.recommend;

import java.util.Map;

public class RecommendRequestParas {

    private final String id;
    private final String uin;
    private final int tablist;
    private final String defn;
    private final Map<String, String> extraParamsMap;

    private final String msgType;
    private final int size;
    private final String loginCookie;
    private final int playright;

    /**
     * Private, so the builder is the only way to create an instance.
     */
    private RecommendRequestParas(RecommendRequestParasBuilder builder) {
        this.id = builder.id;
        this.uin = builder.uin;
        this.tablist = builder.tablist;
        this.defn = builder.defn;
        this.extraParamsMap = builder.extraParamsMap;

        this.msgType = builder.msgType;
        this.size = builder.size;
        this.loginCookie = builder.loginCookie;
        this.playright = builder.playright;
    }

    public String getId() {
        return id;
    }

    public String getUin() {
        return uin;
    }

    public int gettablist() {
        return tablist;
    }

    public String getDefn() {
        return defn;
    }

    public Map<String, String> getExtraParamsMap() {
        return extraParamsMap;
    }

    public String getMsgType() {
        return msgType;
    }

    public int getSize() {
        return size;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public int getplayright() {
        return playright;
    }


    public static class RecommendRequestParasBuilder {

        private final String id;
        private String uin;
        private int tablist;
        private String defn;
        private Map<String, String> extraParamsMap;

        private String msgType;
        private int size;
        private String loginCookie;
        private int playright;

        /**
         * The id is fixed when the builder is created and is not checked here;
         * RecommendProcessT.isValidate rejects a null or empty id later.
         */
        public RecommendRequestParasBuilder(String id) {
            this.id = id;
        }

        public RecommendRequestParasBuilder uin(String uin) {
            this.uin = uin;
            return this;
        }

        public RecommendRequestParasBuilder tablist(int tablist) {
            this.tablist = tablist;
            return this;
        }

        public RecommendRequestParasBuilder defn(String defn) {
            this.defn = defn;
            return this;
        }

        /**
         * Stores the caller's map itself, not a copy.
         */
        public RecommendRequestParasBuilder extraParamsMap(Map<String, String> extraParamsMap) {
            this.extraParamsMap = extraParamsMap;
            return this;
        }

        public RecommendRequestParasBuilder msgType(String msgType) {
            this.msgType = msgType;
            return this;
        }

        public RecommendRequestParasBuilder size(int size) {
            this.size = size;
            return this;
        }

        public RecommendRequestParasBuilder loginCookie(String loginCookie) {
            this.loginCookie = loginCookie;
            return this;
        }

        public RecommendRequestParasBuilder playright(int playright) {
            this.playright = playright;
            return this;
        }

        /**
         * Each call returns a new instance from the builder's current values, so one builder can
         * produce several requests.
         */
        public RecommendRequestParas build() {
            return new RecommendRequestParas(this);
        }
    }
}
