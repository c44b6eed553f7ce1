package com.valdanix.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the platform library's Result (not available here): a code (0 = success), a message and the data.
 */
@Data
@AllArgsConstructor
public class Result<T> implements Serializable {
    private int code;
    private String message;
    private T data;

    public static <T> Result<T> result(T data) {
        return new Result<>(0, null, data);
    }

    public static Result<?> newRC() {
        return result(null);
    }

    public static Result<?> error(int code, String message) {
        return new Result<>(code, message, null);
    }
}
