package com.quickblox.users;

import static com.quickblox.core.QBMainThread.fail;
import static com.quickblox.core.QBMainThread.ok;

import android.text.TextUtils;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.request.GenericQueryRule;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in for the QuickBlox SDK users API together with its cloud: the accounts live in this
 * JVM's memory (ids 1, 2, 3.. in creation order) and one of them may be the signed-in user.
 * Callers get copies, so their changes reach the store only through updateUser. The copies
 * handed to the signed-in user's own calls carry the password in force; all others carry none.
 * Callbacks are posted to the main thread.
 */
public class QBUsers {

    private static final Object LOCK = new Object();
    private static final TreeMap<Integer, QBUser> _mapUsers = new TreeMap<Integer, QBUser>();
    private static int _nLastId = 0;
    private static Integer _nSignedInId = null;

    public static void signUpSignInTask(QBUser user, QBEntityCallback<QBUser> callback) {
        synchronized (LOCK) {
            if (TextUtils.isEmpty(user.getLogin()) && TextUtils.isEmpty(user.getEmail())) {
                fail(callback, "login or email is required");
                return;
            }
            if (TextUtils.isEmpty(user.getPassword())) {
                fail(callback, "password is required");
                return;
            }
            String strError = checkUnique(user.getLogin(), user.getEmail(), null);
            if (strError != null) {
                fail(callback, strError);
                return;
            }
            QBUser stored = copy(user, true);
            stored.setOldPassword(null);
            stored.setId(++_nLastId);
            _mapUsers.put(stored.getId(), stored);
            _nSignedInId = stored.getId();
            ok(callback, copy(stored, true));
        }
    }

    public static void signInByEmail(String email, String password, QBEntityCallback<QBUser> callback) {
        synchronized (LOCK) {
            QBUser stored = findByEmail(email);
            if (stored == null) {
                fail(callback, "Unauthorized: unknown email");
                return;
            }
            if (!stored.getPassword().equals(password)) {
                fail(callback, "Unauthorized: wrong password");
                return;
            }
            _nSignedInId = stored.getId();
            ok(callback, copy(stored, true));
        }
    }

    /**
     * Updates the signed-in user with the given fields that are set. A new password needs the
     * old one, and an old password that is given must match.
     */
    public static void updateUser(QBUser user, QBEntityCallback<QBUser> callback) {
        synchronized (LOCK) {
            if (_nSignedInId == null) {
                fail(callback, "Unauthorized: no user is signed in");
                return;
            }
            if (user.getId() != null && !user.getId().equals(_nSignedInId)) {
                fail(callback, "Forbidden: only the signed-in user can be updated");
                return;
            }
            QBUser stored = _mapUsers.get(_nSignedInId);
            String strPassword = user.getPassword();
            String strOld = user.getOldPassword();
            if (strPassword != null) {
                if (strPassword.length() == 0) {
                    fail(callback, "password is too short");
                    return;
                }
                if (strOld != null && !strOld.equals(stored.getPassword())) {
                    fail(callback, "old password is wrong");
                    return;
                }
                if (strOld == null && !strPassword.equals(stored.getPassword())) {
                    fail(callback, "old password is required to change the password");
                    return;
                }
            }
            String strError = checkUnique(user.getLogin(), user.getEmail(), stored.getId());
            if (strError != null) {
                fail(callback, strError);
                return;
            }
            if (user.getLogin() != null) stored.setLogin(user.getLogin());
            if (user.getEmail() != null) stored.setEmail(user.getEmail());
            if (strPassword != null) stored.setPassword(strPassword);
            if (user.getFullName() != null) stored.setFullName(user.getFullName());
            if (user.getCustomData() != null) stored.setCustomData(user.getCustomData());
            if (user.getTwitterDigitsId() != null) stored.setTwitterDigitsId(user.getTwitterDigitsId());
            ok(callback, copy(stored, true));
        }
    }

    public static void getUsersByIDs(List<Integer> ids, QBPagedRequestBuilder builder, QBEntityCallback<ArrayList<QBUser>> callback) {
        synchronized (LOCK) {
            ArrayList<QBUser> arrUsers = new ArrayList<QBUser>();
            for (QBUser stored : _mapUsers.values()) {
                if (ids != null && ids.contains(stored.getId())) arrUsers.add(copy(stored, false));
            }
            ok(callback, page(arrUsers, builder));
        }
    }

    /**
     * All users in creation order; the rule ("order", "desc ...") reverses it (newest first).
     */
    public static void getUsers(QBPagedRequestBuilder builder, QBEntityCallback<ArrayList<QBUser>> callback) {
        synchronized (LOCK) {
            ArrayList<QBUser> arrUsers = new ArrayList<QBUser>();
            for (QBUser stored : _mapUsers.values()) {
                arrUsers.add(copy(stored, false));
            }
            if (builder != null) {
                // Unlike the SDK, whose server sorts by the field and type named in the "order"
                // value, this stub ignores both. Any "order" value that starts with "desc" only
                // reverses the creation order. Each such rule reverses it again, so two of them
                // give the creation order back.
                for (GenericQueryRule rule : builder.getRules()) {
                    if ("order".equals(rule.getName()) && rule.getValue() != null && rule.getValue().startsWith("desc")) {
                        Collections.reverse(arrUsers);
                    }
                }
            }
            ok(callback, page(arrUsers, builder));
        }
    }

    public static void signOut(QBEntityCallback<Void> callback) {
        synchronized (LOCK) {
            _nSignedInId = null;
            ok(callback, null);
        }
    }

    /**
     * This stub only checks that the email belongs to a stored user and sends nothing. The SDK
     * instead asks the server to email password reset instructions.
     */
    public static void resetPassword(String email, QBEntityCallback<Void> callback) {
        synchronized (LOCK) {
            if (findByEmail(email) == null) {
                fail(callback, "unknown email");
                return;
            }
            ok(callback, null);
        }
    }

    /**
     * Stand-in helper for other stand-ins and tests: a copy (without password) of the stored user,
     * or null.
     */
    public static QBUser findUser(Integer id) {
        synchronized (LOCK) {
            QBUser stored = id != null ? _mapUsers.get(id) : null;
            return stored != null ? copy(stored, false) : null;
        }
    }

    /**
     * Stand-in helper: the user (a copy without password) whose login or email and password
     * match, or null.
     */
    public static QBUser checkPassword(String loginOrEmail, String password) {
        synchronized (LOCK) {
            QBUser stored = findStored(loginOrEmail);
            if (stored == null || password == null || !password.equals(stored.getPassword())) return null;
            return copy(stored, false);
        }
    }

    /**
     * Stand-in helper for the other QuickBlox stand-ins and tests: a copy (without password) of
     * the signed-in user, or null.
     */
    public static QBUser signedInUser() {
        synchronized (LOCK) {
            return findUser(_nSignedInId);
        }
    }

    // Matches the login first, then the email.
    private static QBUser findStored(String loginOrEmail) {
        if (loginOrEmail == null) return null;
        for (QBUser stored : _mapUsers.values()) {
            if (loginOrEmail.equals(stored.getLogin())) return stored;
        }
        return findByEmail(loginOrEmail);
    }

    // Emails are compared ignoring case.
    private static QBUser findByEmail(String email) {
        if (email == null) return null;
        for (QBUser stored : _mapUsers.values()) {
            if (email.equalsIgnoreCase(stored.getEmail())) return stored;
        }
        return null;
    }

    private static String checkUnique(String login, String email, Integer selfId) {
        for (QBUser stored : _mapUsers.values()) {
            if (stored.getId().equals(selfId)) continue;
            if (login != null && login.equals(stored.getLogin())) return "login has already been taken";
            if (email != null && email.equalsIgnoreCase(stored.getEmail())) return "email has already been taken";
        }
        return null;
    }

    private static ArrayList<QBUser> page(ArrayList<QBUser> users, QBPagedRequestBuilder builder) {
        int nPage = builder != null ? Math.max(builder.getPage(), 1) : 1;
        int nPerPage = builder != null ? Math.max(builder.getPerPage(), 0) : 10;
        int nFrom = Math.min((nPage - 1) * nPerPage, users.size());
        int nTo = Math.min(nFrom + nPerPage, users.size());
        return new ArrayList<QBUser>(users.subList(nFrom, nTo));
    }

    private static QBUser copy(QBUser src, boolean bWithPassword) {
        QBUser user = new QBUser(src.getLogin(), bWithPassword ? src.getPassword() : null);
        user.setId(src.getId());
        user.setEmail(src.getEmail());
        user.setFullName(src.getFullName());
        user.setCustomData(src.getCustomData());
        user.setTwitterDigitsId(src.getTwitterDigitsId());
        return user;
    }
}
