package com.valrara.thin.points;

import com.valrara.thin.TestSupport;

import java.lang.reflect.Constructor;
import java.util.Map;

/** Reaches into the server stand-in's store, as a fixture: the points an administrator would grant. */
final class Fixtures {
    private Fixtures() {
    }

    /** The server's record of the account with this phone. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> user(String phone) {
        for (Map<String, Object> u : TestSupport.table("users")) {
            if (phone.equals(String.valueOf(u.get("phone")))) {
                return u;
            }
        }
        throw new AssertionError("no user " + phone);
    }

    /** Waits for the home tab's own daily sign-in (user/user_sign) to land, which earns points too. */
    static void awaitHomeSignIn(String phone) {
        String uid = String.valueOf(user(phone).get("id"));
        TestSupport.awaitRunning(() -> TestSupport.table("task_log").stream().anyMatch(l -> uid.equals(String.valueOf(l.get("user_id")))));
    }

    /** Sets the account's points, once the home tab's sign-in has earned its own. */
    static void setPoints(String phone, long points) {
        awaitHomeSignIn(phone);
        user(phone).put("points", points);
    }

    static long points(String phone) {
        Object p = user(phone).get("points");
        return p == null ? 0 : ((Number) p).longValue();
    }

    /** Adds a record to a table of the server's store, as the server's own code would have left it. */
    @SuppressWarnings("unchecked")
    static void add(String table, Object... keyValues) {
        try {
            Constructor<?> c = Class.forName("com.valrara.thin.server.Row").getDeclaredConstructor();
            c.setAccessible(true);
            Map<String, Object> row = (Map<String, Object>) c.newInstance();
            for (int i = 0; i < keyValues.length; i += 2) {
                row.put((String) keyValues[i], keyValues[i + 1]);
            }
            TestSupport.table(table).add(row);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
