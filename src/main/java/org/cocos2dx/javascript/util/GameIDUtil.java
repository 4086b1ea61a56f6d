package org.cocos2dx.javascript.util;

import java.util.UUID;

public class GameIDUtil {

    private GameIDUtil() {

    }

    /**
     * The first length characters of a random UUID's text, which has 36.
     */
    public static String createUUIDString(int length) {
        return UUID.randomUUID().toString().substring(0, length);
    }
}
