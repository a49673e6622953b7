/*
 * Builds reply maps with the keys success, msg and data. Each overload fixes the flag and the
 * fields it fills. result puts all three keys into a new HashMap every time, with null for any
 * field not given.
 */
package cn.com.soldetro.saleassistantphone.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 结果集工具：与服务器应答相同的 success / msg / data 结构
 */
public class ResultUtil {

    public static Map<String, Object> success(String message) {
        return result(true, message, null);
    }

    public static Map<String, Object> error(String message) {
        return result(false, message, null);
    }

    /**
     * Passing a bare null to success or error does not compile, because null fits both the String
     * and the Map overload; a cast picks one.
     */
    public static Map<String, Object> success(Map<String, Object> data) {
        return result(true, null, data);
    }

    public static Map<String, Object> error(Map<String, Object> data) {
        return result(false, null, data);
    }

    public static Map<String, Object> success(String message, Object data) {
        return result(true, message, data);
    }

    public static Map<String, Object> error(String message, Object data) {
        return result(false, message, data);
    }

    private static Map<String, Object> result(boolean success, String message, Object data) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("success", success);
        result.put("msg", message);
        result.put("data", data);
        return result;
    }
}
