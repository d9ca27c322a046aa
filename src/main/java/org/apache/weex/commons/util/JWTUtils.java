/*
 * Builds signed JWT strings. The claims are first converted by plain, then the id, issue time and
 * expiry are stamped from one reading of the clock.
 */
package org.apache.weex.commons.util;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JWTUtils {

    /**
     * HS256 签名的 JWT：claims 为载荷，id 为 jti，过期时间为当前时间加 ttlMillis
     */
    @SuppressWarnings("unchecked")
    public static String createJWT(String id, long ttlMillis, Map claims, String secret) {
        // The clock is read once so the expiry lies exactly ttlMillis after issue; 3600000 gives
        // one hour.
        long now = System.currentTimeMillis();
        return JWT.create()
                .withPayload((Map<String, Object>) plain(claims))
                .withJWTId(id)
                .withIssuedAt(new Date(now))
                .withExpiresAt(new Date(now + ttlMillis))
                .sign(Algorithm.HMAC256(secret));
    }

    // JSON decimals come as BigDecimal, which the JWT library does not accept as claims
    private static Object plain(Object value) {
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).doubleValue();
        }
        // Nested maps are copied with each key turned into a string, so key 1 becomes "1", and
        // every value is converted recursively.
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), plain(e.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) {
                list.add(plain(o));
            }
            return list;
        }
        // Strings, booleans, other numbers and null pass through unchanged.
        return value;
    }
}
