// Stand-in for the cocos2d-x engine's Lua bridge (org.cocos2dx.lib, not the real engine): there is
// no Lua here, so each answer sent to a Lua function is printed and recorded for tests and the
// example to read.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

    /** One answer sent to Lua: the Lua function's handle and the text passed to it. */
    public static final class Answer {
        public final int luaFunctionId;
        public final String value;

        Answer(int luaFunctionId, String value) {
            this.luaFunctionId = luaFunctionId;
            this.value = value;
        }

        @Override
        public String toString() {
            return "lua[" + luaFunctionId + "] <- " + value;
        }
    }

    private static final List<Answer> answers = new ArrayList<Answer>();

    /** Any thread may call this. Returns 0, as a Lua function that returns nothing would. */
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Answer answer = new Answer(luaFunctionId, value);
        synchronized (answers) {
            answers.add(answer);
        }
        System.out.println(answer);
        return 0;
    }

    /** A copy of the answers recorded so far, oldest first. */
    public static List<Answer> getAnswers() {
        synchronized (answers) {
            return new ArrayList<Answer>(answers);
        }
    }

    public static void clearAnswers() {
        synchronized (answers) {
            answers.clear();
        }
    }
}
