/*
 * Stand-in for the game's user management (UMS) and third-party connect servers: guest, IGG
 * account, e-mail, phone and third-party logins and binds, device keys and VK connect, and the
 * passwords that the password pages (AccountEndpoints) set. Accounts live in memory: one is made
 * on a first login and found again on the next; a bind attaches a platform id to it. Verification
 * codes are "sent" by printing them (and kept for sentCode). Not the real servers.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UmsEndpoints {

    /** Answered when a required parameter is missing or names nothing known. */
    static final int MISSING = 400;
    /** Answered when a third-party login finds no account and may not make one. */
    static final int NOT_REGISTERED = 42203;

    static final class Account {
        final String iggId;
        final String accessKey = UUID.randomUUID().toString().replace("-", "");
        final Map<String, String> platforms = new HashMap<>();
        String name;
        String password;
        String email;
        String emailPassword;
        String phone;
        boolean phoneChangeVerified;

        Account(String iggId) {
            this.iggId = iggId;
        }

        boolean isBound() {
            return !platforms.isEmpty() || name != null || email != null || phone != null;
        }
    }

    private static UmsEndpoints current;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> secrets = new HashMap<>();
    private final Map<String, Account> byKey = new HashMap<>();
    private final Map<String, Account> byGuest = new HashMap<>();
    private final Map<String, Account> byName = new HashMap<>();
    private final Map<String, Account> byEmail = new HashMap<>();
    private final Map<String, Account> byPlatform = new HashMap<>();
    private final Map<String, Account> byDeviceKey = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private int nextIggId = 100000001;

    static void register(GameServer server) {
        UmsEndpoints ums = new UmsEndpoints();
        current = ums;
        server.handle("/public/", exchange -> ums.answerUms(exchange));
        server.handle("/vk/connect", exchange -> ums.answerVkConnect(exchange));
    }

    /**
     * Makes the server check the signatures (m_data) of the game's requests with its keys, as
     * the game set them in the SDK. Requests of games without keys are not checked.
     */
    public static synchronized void registerGame(String gameId, String secretKey, String enhancedSecretKey) {
        current.secrets.put(gameId, new String[]{secretKey, enhancedSecretKey});
    }

    /** Whether the key is the access key of an account (for the other services' session checks). */
    public static synchronized boolean isAccessKey(String key) {
        return current != null && current.byKey.containsKey(key);
    }

    /** The last verification code sent to the phone number or e-mail address, or null. */
    public static synchronized String sentCode(String target) {
        return current.lastCodes.get(target);
    }

    /**
     * For the change password page (AccountEndpoints): the account the signed key names takes the
     * new password if the old one is its name's or its e-mail's password.
     */
    public static synchronized boolean changePassword(String signedKey, String old, String password) {
        Account account = current.byKey.get(signedKey);
        return account != null && old != null && (old.equals(account.password) || old.equals(account.emailPassword))
                && setPassword(account, password);
    }

    /** For the reset password page: the account the e-mail address (or else the name) names. */
    public static synchronized boolean resetPassword(String emailOrName, String password) {
        Account account = current.byEmail.getOrDefault(lower(emailOrName), current.byName.get(lower(emailOrName)));
        return account != null && setPassword(account, password);
    }

    /** Its name and e-mail logins both take the new password from now on; false if it is empty. */
    private static boolean setPassword(Account account, String password) {
        if (empty(password)) {
            return false;
        }
        account.password = password;
        account.emailPassword = password;
        return true;
    }

    private void answerUms(HttpExchange exchange) throws IOException {
        Map<String, String> p = GameServer.params(exchange);
        String path = exchange.getRequestURI().getPath().substring("/public/".length());
        JsonObject answer;
        synchronized (UmsEndpoints.class) {
            answer = answer(path, p);
        }
        if (answer == null) {
            GameServer.reply(exchange, 404, "");
        } else {
            GameServer.reply(exchange, 200, answer.toString());
        }
    }

    private JsonObject answer(String path, Map<String, String> p) {
        switch (path) {
            case "GuestLogin":
                return guestLogin(p);
            case "ThirdLogin":
                return thirdLogin(p);
            case "ThirdBind":
                return thirdBind(p);
            case "igg_login":
                return iggLogin(p);
            case "igg_register":
                return iggRegister(p);
            case "GuestBindParentAccountByKey":
                return bindToExisting(p);
            case "CreateIGGAccountByKey":
                return bindToNew(p);
            case "GetMIDBy3rdId":
                return checkDeviceKey(p);
            case "BindToIggByKey":
                return bindDeviceKey(p);
            case "checkHasEmail":
                return checkHasEmail(p);
            case "bindEmailAccount":
                return bindEmail(p, false);
            case "bindEmail":
                return bindEmail(p, true);
            case "sendVerificationCodeEmail":
                return sendEmailCode(p);
            case "checkEmail":
                return checkEmail(p);
            case "switchEmailAccount":
                return emailLogin(p);
            case "switchByEmail":
                return emailCreate(p);
            case "sendVerificationCodeMsg":
                return sendPhoneCode(p);
            case "getUserBind":
                return phoneState(p);
            case "changePhoneNo":
                return changePhone(p);
            default:
                return null;
        }
    }

    // ---- guest and third-party accounts ----

    private JsonObject guestLogin(Map<String, String> p) {
        String guest = p.get("guest");
        if (empty(guest)) {
            return ums(MISSING, null);
        }
        Account account = byGuest.get(guest);
        if (account == null) {
            account = newAccount();
            byGuest.put(guest, account);
        }
        JsonObject record = loginRecord(account);
        record.addProperty("hasbind", account.isBound() ? "1" : "0");
        return ums(0, record(record));
    }

    private JsonObject thirdLogin(Map<String, String> p) {
        String type = p.get("type");
        String uid = platformUid(p);
        if (empty(type) || empty(uid)) {
            return ums(MISSING, null);
        }
        if (isPhone(type) && !useCode("phone", "login", uid, p.get("verification_code"))) {
            return ums(10022, null);
        }
        Account account = byPlatform.get(platformKey(type, uid));
        String token = p.get("rd_access_key");
        if (account == null && !empty(token) && byPlatform.containsKey(platformKey(type, token))) {
            // A bind that sent only the platform's token is found again by that token.
            account = byPlatform.get(platformKey(type, token));
            link(account, type, uid);
        }
        if (account == null) {
            if ("0".equals(p.get("register"))) {
                return ums(NOT_REGISTERED, null);
            }
            account = newAccount();
            link(account, type, uid);
        }
        JsonObject record = loginRecord(account);
        record.addProperty("platformUid", uid);
        record.addProperty("hasbind", "1");
        addPlatformInfo(record, type, uid);
        return ums(0, record(record));
    }

    /**
     * Refusal codes by platform: [bound to another IGG id, this IGG id has another account of the
     * platform, wrong verification code].
     */
    private static int[] bindCodes(String type) {
        String t = type.toLowerCase(Locale.US);
        if (t.equals("phone_no")) {
            return new int[]{10023, 10024, 10022};
        }
        if (t.equals("facebook") || t.equals("googleplus")) {
            return new int[]{23, 24, MISSING};
        }
        return new int[]{200242, 200243, MISSING};
    }

    private JsonObject thirdBind(Map<String, String> p) {
        String type = p.get("type");
        String uid = platformUid(p);
        Account account = byKey.get(p.get("access_key"));
        if (empty(type) || empty(uid) || account == null) {
            return ums(MISSING, null);
        }
        int[] refusals = bindCodes(type);
        if (isPhone(type) && !useCode("phone", "bind", uid, p.get("verification_code"))) {
            return ums(refusals[2], null);
        }
        Account owner = byPlatform.get(platformKey(type, uid));
        if (owner != null && owner != account) {
            return ums(refusals[0], null);
        }
        String bound = account.platforms.get(type.toLowerCase(Locale.US));
        if (bound != null && !bound.equals(uid)) {
            return ums(refusals[1], null);
        }
        link(account, type, uid);
        JsonObject record = new JsonObject();
        record.addProperty("success", "1");
        record.addProperty("IggId", account.iggId);
        record.addProperty("platformUid", uid);
        addPlatformInfo(record, type, uid);
        return ums(0, record(record));
    }

    private void answerVkConnect(HttpExchange exchange) throws IOException {
        Map<String, String> p = GameServer.params(exchange);
        JsonObject answer = new JsonObject();
        synchronized (UmsEndpoints.class) {
            String uid = p.get("platform_id");
            Account account = empty(uid) ? null : byPlatform.get(platformKey("vk", uid));
            if (account == null && !empty(uid)) {
                account = byKey.get(p.get("access_key"));
                if (account != null && !account.platforms.containsKey("vk")) {
                    link(account, "vk", uid);
                } else {
                    account = null;
                }
            }
            if (account == null) {
                answer.addProperty("errCode", MISSING);
                answer.addProperty("errStr", "missing or unknown access_key or platform_id");
            } else {
                JsonObject record = new JsonObject();
                record.addProperty("iggid", account.iggId);
                record.addProperty("platformUid", uid);
                record.addProperty("hasbind", "1");
                record.addProperty("access_key", account.accessKey);
                answer.addProperty("errCode", 0);
                answer.addProperty("errStr", "");
                answer.add("result", record(record));
            }
        }
        GameServer.reply(exchange, 200, answer.toString());
    }

    // ---- IGG accounts (name and password) ----

    private JsonObject iggLogin(Map<String, String> p) {
        Account account = byName.get(lower(p.get("m_name")));
        if (account == null) {
            return ums(5, record(failedLogin()));
        }
        if (!account.password.equals(p.get("m_pass"))) {
            return ums(6, record(failedLogin()));
        }
        return ums(0, record(iggLoginRecord(account)));
    }

    private JsonObject iggRegister(Map<String, String> p) {
        int refusal = nameRefusal(p);
        if (refusal != 0) {
            return ums(refusal, record(failedLogin()));
        }
        Account account = newAccount();
        setName(account, p);
        return ums(0, record(iggLoginRecord(account)));
    }

    /** 2 no name, 5 name taken, 8 no password or passwords differ, 11 e-mail taken. */
    private int nameRefusal(Map<String, String> p) {
        if (empty(p.get("m_name"))) {
            return 2;
        }
        if (byName.containsKey(lower(p.get("m_name")))) {
            return 5;
        }
        if (empty(p.get("m_pass")) || !p.get("m_pass").equals(p.get("m_pass2"))) {
            return 8;
        }
        if (!empty(p.get("email")) && byEmail.containsKey(lower(p.get("email")))) {
            return 11;
        }
        return 0;
    }

    private void setName(Account account, Map<String, String> p) {
        account.name = p.get("m_name");
        account.password = p.get("m_pass");
        byName.put(lower(account.name), account);
        if (!empty(p.get("email")) && account.email == null) {
            account.email = p.get("email");
            account.emailPassword = account.password;
            byEmail.put(lower(account.email), account);
        }
    }

    /** The guest's device logs in to the named account from now on. */
    private JsonObject bindToExisting(Map<String, String> p) {
        Account guest = byKey.get(p.get("access_key"));
        Account parent = byName.get(lower(p.get("m_name")));
        JsonObject result = new JsonObject();
        if (guest == null || parent == null || !parent.password.equals(p.get("m_pass"))) {
            result.addProperty("return", 0);
            return ums(0, result);
        }
        for (Map.Entry<String, Account> entry : byGuest.entrySet()) {
            if (entry.getValue() == guest) {
                entry.setValue(parent);
            }
        }
        result.addProperty("return", 1);
        return ums(0, result);
    }

    /** Gives the guest's account a name and password. */
    private JsonObject bindToNew(Map<String, String> p) {
        Account account = byKey.get(p.get("access_key"));
        JsonObject result = new JsonObject();
        int refusal = account == null ? MISSING : account.name != null ? 5 : nameRefusal(p);
        if (refusal == 0) {
            setName(account, p);
        }
        result.addProperty("return", refusal == 0 ? 1 : 0);
        return ums(refusal, result);
    }

    // ---- device keys ----

    /** result."0".return is "0" when the key is bound to an account, "1" when it is not. */
    private JsonObject checkDeviceKey(Map<String, String> p) {
        if (empty(p.get("b_key"))) {
            return ums(2, null);
        }
        JsonObject record = new JsonObject();
        record.addProperty("return", byDeviceKey.containsKey(p.get("b_key")) ? "0" : "1");
        return ums(0, record(record));
    }

    private JsonObject bindDeviceKey(Map<String, String> p) {
        Account account = byKey.get(p.get("signed_key"));
        String bKey = p.get("b_key");
        if (account == null) {
            return ums(1, null);
        }
        if (empty(bKey)) {
            return ums(2, null);
        }
        if (!"guest".equals(p.get("s_type"))) {
            return ums(3, null);
        }
        if (empty(p.get("m_key"))) {
            return ums(6, null);
        }
        String[] keys = secrets.get(p.get("m_game_id"));
        if (keys != null && !md5(p.get("signed_key") + bKey + keys[1] + p.get("m_key") + "guest")
                .equalsIgnoreCase(p.get("m_data"))) {
            return ums(7, null);
        }
        Account owner = byDeviceKey.get(bKey);
        if (owner != null && owner != account) {
            return ums(15, null);
        }
        byDeviceKey.put(bKey, account);
        JsonObject record = new JsonObject();
        record.addProperty("return", "1");
        return ums(0, record(record));
    }

    // ---- e-mail ----

    private JsonObject checkHasEmail(Map<String, String> p) {
        Account account = byKey.get(p.get("signed_key"));
        if (account == null) {
            return ums(1, null);
        }
        JsonObject result = new JsonObject();
        result.addProperty("return", account.email != null ? "1" : "0");
        result.addProperty("emailWithMask", mask(account.email));
        return ums(0, result);
    }

    /** 1 unknown key, 22 wrong code, 27 the account has an e-mail already, 21 e-mail taken. */
    private JsonObject bindEmail(Map<String, String> p, boolean withCode) {
        Account account = byKey.get(p.get("signed_key"));
        String email = p.get("email");
        if (account == null || empty(email) || empty(p.get("password"))) {
            return ums(1, null);
        }
        if (withCode && !useCode("email", "bind", email, p.get("code"))) {
            return ums(22, null);
        }
        if (account.email != null) {
            JsonObject result = new JsonObject();
            result.addProperty("emailWithMask", mask(account.email));
            return ums(27, result);
        }
        if (byEmail.containsKey(lower(email))) {
            return ums(21, null);
        }
        account.email = email;
        account.emailPassword = p.get("password");
        byEmail.put(lower(email), account);
        return ums(0, null);
    }

    private JsonObject sendEmailCode(Map<String, String> p) {
        String email = p.get("email");
        String scenario = p.get("scenario");
        if (empty(email)) {
            return ums(1, null);
        }
        String[] keys = secrets.get(p.get("m_game_id"));
        String signed = email + p.get("signed_key") + p.get("m_game_id") + (scenario == null ? "" : scenario);
        if (keys != null && !md5(signed + keys[0] + p.get("m_key")).equalsIgnoreCase(p.get("m_data"))) {
            return ums(7, null);
        }
        send("email", scenario == null ? "bind" : scenario, email);
        JsonObject result = new JsonObject();
        result.addProperty("countdown", 60);
        return ums(0, result);
    }

    private JsonObject checkEmail(Map<String, String> p) {
        Account owner = byEmail.get(lower(p.get("email")));
        if (owner == null) {
            return ums(0, null);
        }
        JsonObject result = new JsonObject();
        result.addProperty("iggIdInGame", owner.iggId);
        return ums(21, result);
    }

    /** 2 unknown e-mail, 3 wrong password. */
    private JsonObject emailLogin(Map<String, String> p) {
        Account account = byEmail.get(lower(p.get("email")));
        if (account == null) {
            return ums(2, null);
        }
        if (!account.emailPassword.equals(p.get("password"))) {
            return ums(3, null);
        }
        return ums(0, emailRecord(account));
    }

    /** 22 wrong code, 21 e-mail taken, 8 no password. */
    private JsonObject emailCreate(Map<String, String> p) {
        String email = p.get("email");
        if (empty(email) || !useCode("email", "switch", email, p.get("code"))) {
            return ums(22, null);
        }
        if (byEmail.containsKey(lower(email))) {
            return ums(21, null);
        }
        if (empty(p.get("password"))) {
            return ums(8, null);
        }
        Account account = newAccount();
        account.email = email;
        account.emailPassword = p.get("password");
        byEmail.put(lower(email), account);
        return ums(0, emailRecord(account));
    }

    // ---- phone ----

    private JsonObject sendPhoneCode(Map<String, String> p) {
        String scenario = p.get("scenario");
        String phone = p.get("phone_no");
        Account account = byKey.get(p.get("signed_key"));
        if ("change_step_current".equals(scenario) && account != null) {
            phone = account.phone;
        }
        if (empty(scenario) || empty(phone)) {
            return ums(MISSING, null);
        }
        String[] keys = secrets.get(p.get("m_game_id"));
        String signed = (p.get("phone_no") == null ? "" : p.get("phone_no")) + scenario + p.get("signed_key")
                + p.get("m_game_id");
        if (keys != null && !md5(signed + keys[0] + p.get("m_key")).equalsIgnoreCase(p.get("m_data"))) {
            return ums(7, null);
        }
        send("phone", scenario, phone);
        JsonObject record = new JsonObject();
        record.addProperty("countdown", 60);
        return ums(0, record(record));
    }

    private JsonObject phoneState(Map<String, String> p) {
        Account account = byKey.get(p.get("signed_key"));
        if (account == null) {
            return ums(1, null);
        }
        JsonArray phones = new JsonArray();
        if (account.phone != null) {
            phones.add(account.phone);
        }
        JsonObject record = new JsonObject();
        record.add("phone_no", phones);
        return ums(0, record(record));
    }

    /** Step "change_step_current" proves the old number, "change_step_new" moves to the new one. */
    private JsonObject changePhone(Map<String, String> p) {
        Account account = byKey.get(p.get("signed_key"));
        if (account == null || account.phone == null) {
            return ums(1, null);
        }
        String code = p.get("verification_code");
        if ("change_step_current".equals(p.get("scenario"))) {
            if (!useCode("phone", "change_step_current", account.phone, code)) {
                return ums(10022, null);
            }
            account.phoneChangeVerified = true;
            return ums(0, null);
        }
        String phone = p.get("phone_no");
        if (!account.phoneChangeVerified || empty(phone)) {
            return ums(MISSING, null);
        }
        if (!useCode("phone", "change_step_new", phone, code)) {
            return ums(10022, null);
        }
        if (byPlatform.containsKey(platformKey("phone_no", phone))) {
            return ums(10023, null);
        }
        byPlatform.remove(platformKey("phone_no", account.phone));
        link(account, "phone_no", phone);
        account.phoneChangeVerified = false;
        return ums(0, null);
    }

    // ---- helpers ----

    private Account newAccount() {
        Account account = new Account(String.valueOf(nextIggId++));
        byKey.put(account.accessKey, account);
        return account;
    }

    private void link(Account account, String type, String uid) {
        String t = type.toLowerCase(Locale.US);
        account.platforms.put(t, uid);
        byPlatform.put(platformKey(t, uid), account);
        if (isPhone(t)) {
            account.phone = uid;
        }
    }

    private static String platformKey(String type, String uid) {
        return type.toLowerCase(Locale.US) + "\n" + uid;
    }

    private static boolean isPhone(String type) {
        return type.equalsIgnoreCase("phone_no");
    }

    /** The platform's user id: the platform id when sent, else the token or the auth code. */
    private static String platformUid(Map<String, String> p) {
        String token = p.get("rd_access_key");
        if ("googleplus".equalsIgnoreCase(p.get("type")) && !empty(token) && token.indexOf('.') > 0) {
            // Google's token check tells whose token it is; the Google stand-in's tokens name the
            // account before the dot.
            return new String(Base64.getUrlDecoder().decode(token.substring(0, token.indexOf('.'))),
                    StandardCharsets.UTF_8);
        }
        for (String name : new String[]{"platform_id", "rd_access_key", "auth_code"}) {
            if (!empty(p.get(name))) {
                return p.get(name);
            }
        }
        return null;
    }

    private static void addPlatformInfo(JsonObject record, String type, String uid) {
        if (type.equalsIgnoreCase("wechat")) {
            JsonObject info = new JsonObject();
            info.addProperty("openid", uid);
            record.addProperty("wechat_info", info.toString());
        }
    }

    private static JsonObject loginRecord(Account account) {
        JsonObject record = new JsonObject();
        record.addProperty("login", "1");
        record.addProperty("IggId", account.iggId);
        record.addProperty("AccessKey", account.accessKey);
        return record;
    }

    private static JsonObject iggLoginRecord(Account account) {
        JsonObject record = new JsonObject();
        record.addProperty("login", 1);
        record.addProperty("iggid", account.iggId);
        record.addProperty("access_key", account.accessKey);
        return record;
    }

    private static JsonObject failedLogin() {
        JsonObject record = new JsonObject();
        record.addProperty("login", 0);
        return record;
    }

    private static JsonObject emailRecord(Account account) {
        JsonObject result = new JsonObject();
        result.addProperty("iggid", account.iggId);
        result.addProperty("signed_key", account.accessKey);
        result.addProperty("platformUid", account.email);
        return result;
    }

    private void send(String kind, String scenario, String target) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(kind + "|" + scenario + "|" + target, code);
        lastCodes.put(target, code);
        System.out.println("[GameServer] " + kind + " code for " + scenario + " to " + target + ": " + code);
    }

    /** Whether the code is the one last sent for the scenario to the target; a used code is gone. */
    private boolean useCode(String kind, String scenario, String target, String code) {
        String key = kind + "|" + scenario + "|" + target;
        if (code == null || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    /** The UMS answer: {"errCode":code,"shortErrCode":code,"errStr":..,"result":result or {}}. */
    private static JsonObject ums(int code, JsonObject result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errCode", code);
        answer.addProperty("shortErrCode", code);
        answer.addProperty("errStr", code == 0 ? "" : "refused");
        answer.add("result", result == null ? new JsonObject() : result);
        return answer;
    }

    /** A result holding one record under "0". */
    private static JsonObject record(JsonObject record) {
        JsonObject result = new JsonObject();
        result.add("0", record);
        return result;
    }

    private static String mask(String email) {
        if (email == null) {
            return "";
        }
        int at = email.indexOf('@');
        return email.substring(0, Math.min(2, Math.max(at, 0))) + "***" + (at < 0 ? "" : email.substring(at));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static String lower(String text) {
        return text == null ? "" : text.toLowerCase(Locale.US);
    }
}
