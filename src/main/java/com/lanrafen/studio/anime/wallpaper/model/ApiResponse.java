package com.lanrafen.studio.anime.wallpaper.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of a call that is not a list: a code, a message and named values (all as text).
 */
public class ApiResponse {

    private Integer code;
    private String message;
    private List<Value> values = new ArrayList<>();

    public ApiResponse() {
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Value> getValues() {
        return values;
    }

    public static class Value {

        private String name;
        private String value;

        public Value() {
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
