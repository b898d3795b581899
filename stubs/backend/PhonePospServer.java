/*
 * Stand-in for the app's backend "PhonePospInterface", which cannot be had. A small HTTP server
 * (plain JDK com.sun.net.httpserver) on 127.0.0.1 that answers every servlet PhonePospApi calls:
 * it routes on the servlet name (the last path segment), reads form-encoded POST bodies (UTF-8, the
 * query string too) and computes each JSON answer from what the app sent and what it stored. All
 * state is in memory. Banks, branches, provinces, cities, products, messages, banners and the app
 * version come from stubs/backend/reference-data.txt.
 * No SMS can be sent: each code is logged to stdout and readable through smsCode(key).
 * Orders and trades are unpaid until the app's own flow pays them (card read, micropay auth code,
 * confirmed SMS code); face-pay (QR) and Youfu orders stay unpaid until a test calls markPaid(no).
 * For a person: mvn -q compile exec:java -Dexec.mainClass=backend.PhonePospServer
 * (-Dexec.args=<port>); the default port is 7083. Face-pay codes are drawn with zxing core.
 */
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class PhonePospServer {
    static final BigDecimal CARD_RATE = new BigDecimal("0.006"), SCAN_RATE = new BigDecimal("0.0038"),
            NO_CARD_RATE = new BigDecimal("0.006"), T0_RATE = new BigDecimal("0.005"),
            TRANSFER_RATE = new BigDecimal("0.003");
    static final String REPAYMENT = "信用卡还款";
    private static PhonePospServer current;

    private final HttpServer http;
    private final Random random = new SecureRandom();
    private final Map<String, User> usersByPhone = new HashMap<>(), users = new HashMap<>(); // users: by saruNum
    private final Map<String, String> smsCodes = new HashMap<>(); // phone, saruNum (transfer) or order id -> code
    private final Set<String> verifiedPhones = new HashSet<>();
    private final Map<String, String> snOwner = new HashMap<>();
    private final Map<String, Map<String, Object>> tradesByRef = new HashMap<>();
    private final Map<String, byte[]> signatures = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, BigDecimal> productSold = new HashMap<>();
    private final List<String[]> data = new ArrayList<>();
    private final String started = now();
    private int seq;

    static final class User {
        String password, saruNum, termNum, iinvnum, lordnum, renMark = "2", key62 = "", zmk = "", sn = "",
                reject = "";
        int saruId;
        Map<String, String> auth; // the last NewAttestationServlet form
        Map<String, Object> repayCard; // saved card checked by BBPosBankCardCheckServlet, repaid by the next "05" read
        final List<Map<String, Object>> trades = new ArrayList<>(), t0 = new ArrayList<>(),
                transfers = new ArrayList<>(), cards = new ArrayList<>(), repayments = new ArrayList<>(),
                invests = new ArrayList<>(), loans = new ArrayList<>();
    }

    /** WeChat ("wx"), Alipay ("ali"), no-card ("card") and Youfu ("youfu") orders. */
    static final class Order {
        String no, kind, saru, time, nonce, cardno, state = "NOTPAY";
        BigDecimal yuan, fee;

        boolean paid() {
            return "SUCCESS".equals(state);
        }
    }

    private PhonePospServer(int port) throws IOException {
        Path file = Paths.get("stubs", "backend", "reference-data.txt");
        if (!Files.exists(file)) { // started from elsewhere: target/classes -> project dir
            try {
                file = Paths.get(PhonePospServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                        .getParent().getParent().resolve(file);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) data.add(line.split("\\|", -1));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static synchronized PhonePospServer start(int port) throws IOException {
        stop();
        current = new PhonePospServer(port);
        return current;
    }

    public static synchronized void stop() {
        if (current != null) current.http.stop(0);
        current = null;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last SMS code sent for a phone (register/reset), a saruNum (transfer) or a no-card order id. */
    public static synchronized String smsCode(String key) {
        synchronized (current) {
            return current.smsCodes.get(key);
        }
    }

    /** A test's own call: the payer pays a pending face-pay (QR) or Youfu order. */
    public static synchronized boolean markPaid(String outTradeNo) {
        synchronized (current) {
            Order o = current.orders.get(outTradeNo);
            if (o == null || !"NOTPAY".equals(o.state)) return false;
            o.state = "SUCCESS";
            return true;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 7083).port();
        System.out.println("PhonePospServer on http://127.0.0.1:" + port + "/PhonePospInterface/");
    }

    // ------------------------------------------------------------------ transport

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/PhonePospInterface/";
            byte[] body;
            String type = "application/json; charset=UTF-8";
            try {
                synchronized (this) {
                    if (name.endsWith(".png")) {
                        body = png(name);
                        type = "image/png";
                    } else if (name.equals("hand-brush.apk")) {
                        body = apk();
                        type = "application/vnd.android.package-archive";
                    } else {
                        Object answer = call(name, p, base);
                        body = answer == null ? null : json(new StringBuilder(), answer).toString()
                                .getBytes(StandardCharsets.UTF_8);
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
                return;
            }
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            m.put(k, i < 0 ? null : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static StringBuilder json(StringBuilder b, Object o) {
        if (o == null) {
            b.append("null");
        } else if (o instanceof BigDecimal) {
            b.append(((BigDecimal) o).toPlainString());
        } else if (o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else if (o instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                json(b.append(sep), e.getKey().toString()).append(':');
                json(b, e.getValue());
                sep = ",";
            }
            b.append(sep.equals("{") ? "{}" : "}");
        } else if (o instanceof Collection) {
            String sep = "[";
            for (Object e : (Collection<?>) o) {
                json(b.append(sep), e);
                sep = ",";
            }
            b.append(sep.equals("[") ? "[]" : "]");
        } else {
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
        return b;
    }

    // ------------------------------------------------------------------ servlets

    private Object call(String name, Map<String, String> p, String base) {
        switch (name) {
            // account
            case "PhoneVerify": return phoneVerify(p.get("phone"), p.get("Vcode"));
            case "CompareVerifyCode": return compareVerifyCode(p.get("phone"), p.get("verifyCode"));
            case "RegisterServlet": return register(p.get("phone"), p.get("password"));
            case "SignInServlet": return signIn(p.get("phone"), p.get("password"));
            case "ResetPassword": return resetPassword(p.get("phone"), p.get("newpassf"), p.get("newpasss"));
            case "ModifyPass": return modifyPass(users.get(p.get("saru")), p.get("oldpass"), p.get("newpass"));
            case "MerchantInfoServlet": return merchantInfo(users.get(p.get("saruLruId")));
            case "GetStateServlet": return state(users.get(p.get("saru")));
            case "IdCardCheckServlet": return idCardCheck(p.get("idcard"));
            case "NewAttestationServlet": return attest(users.get(p.get("saruName")), p);
            // lookups
            case "GetBankServlet": return rows("bank", r -> m("bankHeadOfficeNum", r[1], "bankHeadOfficeName", r[2]));
            case "BankBranchNumServlet": return branches(p.get("bankName"), p.get("bankId"));
            case "GetProviceServlet":
                return rows("province", r -> m("province_id", Integer.valueOf(r[1]), "province_name", r[2]));
            case "GetCityServlet":
                return rows("city", r -> r[1].equals(p.get("provinceId"))
                        ? m("city_id", Integer.valueOf(r[2]), "city_name", r[3]) : null);
            // card reader, card trades, balance
            case "productSNServlet": return bindSn(users.get(p.get("saru")), p.get("sn"));
            case "BBPosBankCardComsumerServlet": return consume(users.get(p.get("saru")), p);
            case "UpSinImage": return uploadSign(p.get("image"), p.get("cankaohao"));
            case "BankCardConsumerWater": return tradeWater(users.get(p.get("saru")), p);
            case "SaruQueryMoney": return queryMoney(users.get(p.get("saru")));
            // T0 withdrawal and transfer
            case "GetSracT0useGetMoneyServlet": return t0Balance(users.get(p.get("saruLruid")));
            case "GetSracT0ThingServlet": return t0Withdraw(users.get(p.get("saruLruid")), p.get("getMoney"));
            case "GetSracT0ThingWaterServlet": return list(users.get(p.get("saruLruid")), u -> u.t0, p);
            case "TransferMessageVerify": return transferSms(users.get(p.get("saruLruid")));
            case "GetSracTransferServlet": return transfer(users.get(p.get("saruLruid")), p);
            case "GetSracTransferWaterServlet": return list(users.get(p.get("saruLruid")), u -> u.transfers, p);
            // saved credit cards and repayments
            case "CreditPaymentQueryServlet": return list(users.get(p.get("saruLruid")), u -> u.cards, p);
            case "CreditPaymentAddServlet": return addCard(users.get(p.get("saruLruid")), p);
            case "CreditPaymentDeleteServlet": return deleteCard(users.get(p.get("saruLruid")), p.get("cardNum"));
            case "BBPosBankCardCheckServlet": return checkCard(users.get(p.get("saru")), p.get("xyk"), p.get("term"));
            case "CreditPaymentWaterServlet": return list(users.get(p.get("saruLruid")), u -> u.repayments, p);
            // no-card pay
            case "FreeCardPaySubmitServlet": return noCardSubmit(users.get(p.get("saruLruid")), p, false);
            case "FreeCardDebitPaySubmitServlet": return noCardSubmit(users.get(p.get("saruLruid")), p, true);
            case "FreeCardPaySendMessageServlet": return noCardSms(orders.get(p.get("orderid")));
            case "FreeCardPayConfirmServlet":
                return noCardConfirm(orders.get(p.get("orderid")), p.get("saruLruid"), p.get("validatecode"));
            case "FreeCardPayFinalResultServlet": {
                Order o = orders.get(p.get("orderid"));
                return o != null && o.paid() ? ok("支付成功") : fail(o == null ? "订单不存在" : "订单未支付");
            }
            case "ApplyYoufuPayServlet": return applyYoufu(users.get(p.get("saru_lruid")), p.get("payfee"), base);
            case "YoufuPayQueryServlet": return noCardWater(p.get("saru_lruid"), p);
            // WeChat and Alipay
            case "MicropayServlet": return micropay(users.get(p.get("device_info")), "wx", cents(p.get("total_fee")), p);
            case "AliMicropayServlet":
                return micropay(users.get(p.get("device_info")), "ali", money(p.get("total_amount")), p);
            case "FacePayServlet": return facePay(users.get(p.get("device_info")), "wx", cents(p.get("total_fee")), base);
            case "AliFacePayServlet":
                return facePay(users.get(p.get("device_info")), "ali", money(p.get("total_amount")), base);
            case "FacePayQueryServlet": return wxQuery(order(p, "wx"), p.get("nonce_str"));
            case "AliPayQueryServlet": return aliQuery(order(p, "ali"));
            case "WXClosePayServlet": return close(order(p, "wx"));
            case "AliClosePayServlet": return close(order(p, "ali"));
            case "WXPayInfoQueryServlet": return scanWater(p, "wx");
            case "AliPayInfoQueryServlet": return scanWater(p, "ali");
            // wealth products, loans
            case "InvestFcialProInfoServlet": return rows("product", this::product);
            case "InvestFcialCalBuyPreProfitServlet": return profit(p);
            case "InvestFcialServlet": return buyWealth(users.get(p.get("saruLruid")), p);
            case "InvestFcialBuyDetailServlet": return list(users.get(p.get("saruLruid")), u -> u.invests, p);
            case "InvestFcialCurrentMoneyServlet": return investor(users.get(p.get("saruLruid")));
            case "GetSracDaiKuanServlet": return loan(users.get(p.get("saruLruid")), p);
            // messages, banners, version
            case "APPMessageServlet": {
                List<Object> all = rows("message", r -> m("msId", Integer.valueOf(r[1]), "msState", "0",
                        "msName", r[2], "msContent", r[3], "msTime", started));
                return page(all, p);
            }
            case "APPPictureServlet": {
                int[] i = {0};
                return rows("banner", r -> m("picPath", base + "banner" + (++i[0]) + ".png"));
            }
            case "GetAppVersionServlet": return version(p.get("appType"), base);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ account and real-name auth

    private Object phoneVerify(String phone, String use) {
        if (!isPhone(phone)) return fail("手机号码格式不正确");
        if ("0".equals(use) && usersByPhone.containsKey(phone)) return fail("该手机号已注册");
        if ("1".equals(use) && !usersByPhone.containsKey(phone)) return fail("该手机号未注册");
        sendCode(phone);
        return ok("验证码已发送");
    }

    private Object compareVerifyCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) return fail("验证码错误");
        smsCodes.remove(phone);
        verifiedPhones.add(phone);
        return ok("验证成功");
    }

    private Object register(String phone, String password) {
        if (usersByPhone.containsKey(phone)) return fail("该手机号已注册");
        if (!verifiedPhones.contains(phone)) return fail("请先验证手机号");
        if (blank(password)) return fail("密码不能为空");
        verifiedPhones.remove(phone);
        User u = new User();
        u.saruId = users.size() + 1;
        u.password = password;
        u.saruNum = String.format("898%012d", u.saruId);
        u.iinvnum = String.format("%06d", u.saruId);
        u.lordnum = "000001";
        u.termNum = String.format("%08d", 10000000 + u.saruId);
        usersByPhone.put(phone, u);
        users.put(u.saruNum, u);
        return user(u, "注册成功");
    }

    private Object signIn(String phone, String password) {
        User u = usersByPhone.get(phone);
        if (u == null) return fail("该手机号未注册");
        if (!u.password.equals(password)) return fail("密码错误");
        review(u);
        return user(u, "登录成功");
    }

    private Object resetPassword(String phone, String first, String second) {
        User u = usersByPhone.get(phone);
        if (u == null) return fail("该手机号未注册");
        if (!verifiedPhones.contains(phone)) return fail("请先验证手机号");
        if (blank(first) || !first.equals(second)) return fail("两次输入的密码不一致");
        verifiedPhones.remove(phone);
        u.password = first;
        return ok("密码重置成功");
    }

    private Object modifyPass(User u, String oldPass, String newPass) {
        if (u == null) return fail("商户不存在");
        if (!u.password.equals(oldPass)) return fail("原密码错误");
        if (blank(newPass)) return fail("新密码不能为空");
        u.password = newPass;
        return ok("修改密码成功");
    }

    private Object merchantInfo(User u) {
        if (u == null) return fail("商户不存在");
        if (u.auth == null) return fail("尚未提交结算卡信息");
        String bank = u.auth.get("zhihang");
        for (String[] r : data) if (r[0].equals("bank") && r[1].equals(u.auth.get("bankId"))) bank = r[2];
        return ok("查询成功", "saruAccountName", u.auth.get("accountName"), "saruBankCard", u.auth.get("card"),
                "saurBankName", bank);
    }

    private Object state(User u) {
        if (u == null) return fail("商户不存在");
        review(u);
        String text = "1".equals(u.renMark) ? "已认证" : "3".equals(u.renMark) ? "认证审核中" : "未认证";
        return ok(text, "error", u.reject);
    }

    private Object idCardCheck(String id) {
        if (!validId(id)) return fail("身份证号码无效");
        for (User u : users.values()) {
            if ("1".equals(u.renMark) && id.equalsIgnoreCase(u.auth.get("idcard"))) return fail("该身份证已被使用");
        }
        return ok("可用的身份证");
    }

    private Object attest(User u, Map<String, String> p) {
        if (u == null) return fail("商户不存在");
        if ("1".equals(u.renMark)) return fail("该商户已通过认证");
        if (blank(p.get("accountName")) || blank(p.get("card")) || blank(p.get("idcard")) || blank(p.get("bankId"))) {
            return fail("认证资料不完整");
        }
        u.auth = new HashMap<>(p);
        u.renMark = "3";
        u.reject = "";
        return ok("认证已提交");
    }

    /** The review of a submitted real-name auth, run when the merchant next signs in or asks its state. */
    private void review(User u) {
        if (!"3".equals(u.renMark)) return;
        Map<String, String> a = u.auth;
        String reason = !validId(a.get("idcard")) ? "身份证号码无效"
                : !isCard(a.get("card")) ? "银行卡号无效"
                : blank(a.get("shenfenz")) || blank(a.get("shenfenf")) || blank(a.get("shenfenq"))
                        || blank(a.get("yinhangka")) ? "证件照片不完整" : "";
        for (User o : users.values()) {
            if (o != u && "1".equals(o.renMark) && a.get("idcard").equalsIgnoreCase(o.auth.get("idcard"))) {
                reason = "该身份证已被使用";
            }
        }
        u.renMark = reason.isEmpty() ? "1" : "2";
        u.reject = reason;
    }

    private Map<String, Object> user(User u, String message) {
        return ok(message, "saruNum", u.saruNum, "saruId", u.saruId, "termNum", u.termNum, "iinvnum", u.iinvnum,
                "lordnum", u.lordnum, "RenMark", u.renMark, "key62", u.key62, "zmk", u.zmk, "sn", u.sn);
    }

    // ------------------------------------------------------------------ lookups

    interface Row {
        Object map(String[] r);
    }

    private List<Object> rows(String type, Row row) {
        List<Object> out = new ArrayList<>();
        for (String[] r : data) {
            Object o = r[0].equals(type) ? row.map(r) : null;
            if (o != null) out.add(o);
        }
        return out;
    }

    private Object branches(String keyword, String bankId) {
        return rows("branch", r -> (blank(bankId) || r[1].equals(bankId)) && (keyword == null || r[3].contains(keyword))
                ? m("bankBranchNum", r[2], "bankBranchName", r[3]) : null);
    }

    // ------------------------------------------------------------------ card reader and card trades

    private Object bindSn(User u, String sn) {
        if (u == null) return fail("商户不存在");
        if (blank(sn)) return fail("请输入设备SN号");
        String owner = snOwner.get(sn);
        if (owner != null && !owner.equals(u.saruNum)) return fail("该设备已被其他商户绑定");
        snOwner.remove(u.sn);
        snOwner.put(sn, u.saruNum);
        u.sn = sn;
        u.key62 = workKey() + workKey() + workKey();
        u.zmk = hex(16);
        return user(u, "绑定成功");
    }

    /** A 16-byte double-length DES key in hex, followed by its check value (the key on eight zero bytes). */
    private String workKey() {
        byte[] k = new byte[24];
        random.nextBytes(k);
        System.arraycopy(k, 0, k, 16, 8);
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
            byte[] check = c.doFinal(new byte[8]);
            return (hex(k, 16) + hex(check, 4)).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object consume(User u, Map<String, String> p) {
        if (u == null) return net("03", "无效商户");
        if (!"1".equals(u.renMark)) return net("03", "商户未通过实名认证");
        if (u.key62.isEmpty() || !u.termNum.equals(p.get("term"))) return net("97", "终端未绑定或终端号不符");
        BigDecimal amount = money(p.get("money"));
        if (amount == null || amount.signum() <= 0) return net("13", "无效金额");
        if (blank(p.get("trackData"))) return net("14", "无效卡号");
        Map<String, Object> repay = u.repayCard;
        if (!blank(p.get("xyk"))) repay = findCard(u, p.get("xyk"));
        boolean repayment = "05".equals(p.get("c47")) && repay != null;
        String ref = new SimpleDateFormat("HHmmss").format(new Date()) + String.format("%06d", ++seq);
        Map<String, Object> trade = m("tradeTime", now(), "TypeName", repayment ? REPAYMENT : "消费",
                "myChannel", "刷卡", "comm", yuan(amount.multiply(CARD_RATE)), "Amt", yuan(amount),
                "type", p.get("c47"), "order", ref);
        u.trades.add(0, trade);
        tradesByRef.put(ref, trade);
        if (repayment) {
            u.repayments.add(0, m("trade_time", now(), "trade_in_name", repay.get("creditName"),
                    "trade_money", yuan(amount), "trade_card_in", repay.get("cardNum")));
            u.repayCard = null;
        }
        Map<String, Object> r = net("00", "交易成功");
        r.put("cankaohao", ref);
        r.put("c2", repayment ? mask((String) repay.get("cardNum")) : null);
        return r;
    }

    private Object uploadSign(String image, String ref) {
        if (!tradesByRef.containsKey(ref)) return fail("交易不存在");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(image == null ? "" : image);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) return fail("签名图片无效");
        signatures.put(ref, bytes);
        return ok("上传签名成功");
    }

    private Object tradeWater(User u, Map<String, String> p) {
        if (u == null) return fail("商户不存在");
        List<Map<String, Object>> rows = new ArrayList<>();
        String today = now().substring(0, 10);
        for (Map<String, Object> t : u.trades) { // type 2: settled, i.e. from an earlier day (T+1)
            if (!"2".equals(p.get("type")) || t.get("tradeTime").toString().compareTo(today) < 0) rows.add(t);
        }
        return ok("查询成功", "jsonAry", page(rows, p));
    }

    private BigDecimal received(User u) {
        BigDecimal b = BigDecimal.ZERO;
        for (Map<String, Object> t : u.trades) {
            if (!REPAYMENT.equals(t.get("TypeName"))) b = b.add(dec(t.get("Amt"))).subtract(dec(t.get("comm")));
        }
        for (Order o : orders.values()) if (o.saru.equals(u.saruNum) && o.paid()) b = b.add(o.yuan).subtract(o.fee);
        return b;
    }

    private BigDecimal balance(User u) {
        BigDecimal b = received(u);
        for (Map<String, Object> t : u.t0) b = b.subtract(dec(t.get("t0CashMoney")));
        for (Map<String, Object> t : u.transfers) b = b.subtract(dec(t.get("transferMoney")));
        for (Map<String, Object> t : u.invests) b = b.subtract(dec(t.get("inv_money")));
        return b;
    }

    private Object queryMoney(User u) {
        if (u == null) return fail("商户不存在");
        return ok("查询成功", "money", yuan(balance(u)), "amount", yuan(received(u)), "amount_true", yuan(balance(u)),
                "cardNum", u.auth == null ? null : u.auth.get("card"),
                "full_name", u.auth == null ? null : u.auth.get("accountName"));
    }

    // ------------------------------------------------------------------ T0 withdrawal, transfer

    private Object t0Balance(User u) {
        if (u == null) return fail("商户不存在");
        return ok("查询成功", "useMoney", balance(u).setScale(2, RoundingMode.HALF_UP), "t0", T0_RATE,
                "zz", TRANSFER_RATE);
    }

    private Object t0Withdraw(User u, String text) {
        if (u == null) return fail("商户不存在");
        BigDecimal amount = money(text);
        if (amount == null || amount.signum() <= 0) return fail("请输入正确的金额");
        if (amount.compareTo(balance(u)) > 0) return fail("可提现余额不足");
        BigDecimal fee = new BigDecimal(yuan(amount.multiply(T0_RATE)));
        u.t0.add(0, m("trans_id", orderNo(), "cashDate", now(), "t0TradeStatus", "1", "saru_lruid", u.saruNum,
                "t0CashMoney", yuan(amount), "t0CashCommoney", yuan(fee)));
        return ok("取现成功", "t0CashMoney", amount, "t0CashCommoney", fee,
                "useMoney", balance(u).setScale(2, RoundingMode.HALF_UP),
                "t0TradeStatus", 1);
    }

    private Object transferSms(User u) {
        if (u == null) return fail("商户不存在");
        sendCode(u.saruNum);
        return ok("验证码已发送");
    }

    private Object transfer(User u, Map<String, String> p) {
        if (u == null) return fail("商户不存在");
        String code = p.get("verifyCode");
        if (code == null || !code.equals(smsCodes.get(u.saruNum))) return fail("验证码错误");
        BigDecimal amount = money(p.get("getMoney"));
        if (amount == null || amount.signum() <= 0) return fail("请输入正确的金额");
        if (amount.compareTo(balance(u)) > 0) return fail("可转账余额不足");
        if (!isCard(p.get("bankCardNo"))) return fail("银行卡号无效");
        if (blank(p.get("zzname"))) return fail("请输入收款人姓名");
        smsCodes.remove(u.saruNum);
        u.transfers.add(0, m("transferOrder", orderNo(), "transferRate", yuan(amount.multiply(TRANSFER_RATE)),
                "transferMoney", yuan(amount), "transferTime", now(), "bankCardNo", p.get("bankCardNo"),
                "name", p.get("zzname")));
        return ok("转账成功");
    }

    // ------------------------------------------------------------------ saved credit cards

    private Map<String, Object> findCard(User u, String cardNum) {
        for (Map<String, Object> c : u.cards) if (c.get("cardNum").equals(cardNum)) return c;
        return null;
    }

    private Object addCard(User u, Map<String, String> p) {
        if (u == null) return fail("商户不存在");
        if (!isCard(p.get("cardNum"))) return fail("信用卡号无效");
        if (blank(p.get("creditName"))) return fail("请输入持卡人姓名");
        if (findCard(u, p.get("cardNum")) != null) return fail("该卡已添加");
        u.cards.add(m("cardNum", p.get("cardNum"), "bankName", p.get("bankName"), "creditName", p.get("creditName")));
        return ok("添加成功");
    }

    private Object deleteCard(User u, String cardNum) {
        Map<String, Object> c = u == null ? null : findCard(u, cardNum);
        if (c == null) return fail("该卡不存在");
        u.cards.remove(c);
        return ok("删除成功");
    }

    private Object checkCard(User u, String xyk, String term) {
        if (u == null) return fail("商户不存在");
        if (!u.termNum.equals(term)) return fail("终端号不符");
        u.repayCard = findCard(u, xyk);
        return u.repayCard == null ? fail("该信用卡未添加") : ok("校验通过");
    }

    // ------------------------------------------------------------------ orders: no-card, WeChat, Alipay

    private Order newOrder(User u, String kind, BigDecimal yuan, BigDecimal rate) {
        Order o = new Order();
        o.no = orderNo();
        o.kind = kind;
        o.saru = u.saruNum;
        o.time = now();
        o.nonce = hex(16);
        o.yuan = yuan;
        o.fee = new BigDecimal(yuan(yuan.multiply(rate)));
        orders.put(o.no, o);
        return o;
    }

    private Object noCardSubmit(User u, Map<String, String> p, boolean debit) {
        if (u == null) return fail("商户不存在");
        BigDecimal fen = money(p.get("amount"));
        if (fen == null || fen.signum() <= 0 || fen.stripTrailingZeros().scale() > 0) return fail("请输入正确的金额");
        if (!isCard(p.get("cardno"))) return fail("银行卡号无效");
        if (!isPhone(p.get("phone"))) return fail("手机号码格式不正确");
        if (debit && (!validId(p.get("idcard")) || blank(p.get("owner")))) return fail("持卡人身份信息无效");
        if (!debit && !(digits(p.get("cvv2"), 3, 3) && digits(p.get("validthru"), 4, 4))) return fail("CVV2或有效期无效");
        Order o = newOrder(u, "card", fen.movePointLeft(2), NO_CARD_RATE);
        o.cardno = mask(p.get("cardno"));
        return ok("订单已提交", "amount", fen.toBigInteger().toString(), "orderid", o.no, "cardno", o.cardno,
                "smsconfirm", "1");
    }

    private Object noCardSms(Order o) {
        if (o == null || !o.kind.equals("card")) return fail("订单不存在");
        if (!"NOTPAY".equals(o.state)) return fail("订单已支付");
        sendCode(o.no);
        return ok("验证码已发送");
    }

    private Object noCardConfirm(Order o, String saru, String code) {
        if (o == null || !o.kind.equals("card") || !o.saru.equals(saru)) return fail("订单不存在");
        if (!"NOTPAY".equals(o.state)) return fail("订单已支付");
        if (code == null || !code.equals(smsCodes.get(o.no))) return fail("验证码错误");
        smsCodes.remove(o.no);
        o.state = "SUCCESS";
        return ok("支付成功");
    }

    private Object applyYoufu(User u, String payfee, String base) {
        if (u == null) return fail("商户不存在");
        BigDecimal amount = money(payfee);
        if (amount == null || amount.signum() <= 0) return fail("请输入正确的金额");
        Order o = newOrder(u, "youfu", amount, NO_CARD_RATE);
        return ok(o.no, "returnUrl", base + "FreeCardPayFinalResultServlet?orderid=" + o.no);
    }

    private Object noCardWater(String saru, Map<String, String> p) {
        List<Object> rows = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.saru.equals(saru) && (o.kind.equals("card") || o.kind.equals("youfu"))) {
                rows.add(0, m("payfee", yuan(o.yuan), "payfee_comm", yuan(o.fee), "out_trade_no", o.no,
                        "orderTime", o.time, "resultCode", o.paid() ? "支付成功" : "未支付"));
            }
        }
        return page(rows, p);
    }

    private Object micropay(User u, String kind, BigDecimal yuan, Map<String, String> p) {
        if (u == null) return m("resultCode", "1", "message", "商户不存在");
        if (yuan == null || yuan.signum() <= 0) return m("resultCode", "1", "message", "请输入正确的金额");
        if (!digits(p.get("auth_code"), 16, 24)) return m("resultCode", "1", "message", "付款码无效");
        Order o = newOrder(u, kind, yuan, SCAN_RATE);
        o.state = "SUCCESS";
        return m("resultCode", "0", "message", "支付成功", "out_trade_no", o.no, "nonce_str", o.nonce,
                "device_info", u.saruNum, "time_end", o.time.replaceAll("\\D", ""));
    }

    private Object facePay(User u, String kind, BigDecimal yuan, String base) {
        if (u == null) return m("resultCode", 1, "message", "商户不存在");
        if (yuan == null || yuan.signum() <= 0) return m("resultCode", 1, "message", "请输入正确的金额");
        Order o = newOrder(u, kind, yuan, SCAN_RATE);
        return m("resultCode", 0, "message", "下单成功", "out_trade_no", o.no, "nonce_str", o.nonce,
                "device_info", u.saruNum, "code_url", base + "qr-" + o.no + ".png", "prepay_id", o.nonce);
    }

    private Order order(Map<String, String> p, String kind) {
        Order o = orders.get(p.get("out_trade_no"));
        return o != null && o.kind.equals(kind) && o.saru.equals(p.get("device_info")) ? o : null;
    }

    private Object wxQuery(Order o, String nonce) {
        if (o == null || !o.nonce.equals(nonce)) return m("resultCode", 1, "message", "订单不存在");
        String state = o.paid() ? "SUCCESS" : "CLOSED".equals(o.state) ? "CLOSED" : "USERPAYING";
        String desc = o.paid() ? "支付成功" : "CLOSED".equals(o.state) ? "订单已关闭" : "等待用户付款";
        return m("resultCode", 0, "message", desc, "trade_state", state, "trade_state_desc", desc);
    }

    private Object aliQuery(Order o) {
        if (o == null) return m("resultCode", 1, "message", "订单不存在");
        if ("NOTPAY".equals(o.state)) {
            return m("resultCode", 1, "message", "等待买家付款", "trade_state", "WAIT_BUYER_PAY");
        }
        return m("resultCode", 0, "message", o.paid() ? "支付成功" : "订单已关闭",
                "trade_state", o.paid() ? "TRADE_SUCCESS" : "TRADE_CLOSED");
    }

    private Object close(Order o) {
        if (o == null) return fail("订单不存在");
        if (o.paid()) return fail("订单已支付");
        o.state = "CLOSED";
        return ok("订单已关闭");
    }

    private Object scanWater(Map<String, String> p, String kind) {
        List<Object> rows = new ArrayList<>();
        for (Order o : orders.values()) {
            if (!o.kind.equals(kind) || !o.saru.equals(p.get("device_info"))) continue;
            if (kind.equals("wx")) {
                rows.add(0, ok(null, "trade_id", o.no, "trade_state", o.state, "trade_time", o.time,
                        "total_fee", o.yuan.movePointRight(2).toBigInteger().toString(), "hand_fee", yuan(o.fee)));
            } else {
                String status = o.paid() ? "TRADE_SUCCESS" : "CLOSED".equals(o.state) ? "TRADE_CLOSED" : "WAIT_BUYER_PAY";
                rows.add(0, ok(null, "out_trade_no", o.no, "gmt_payment", o.time, "trade_status", status,
                        "total_amount", o.yuan, "receipt_amount", o.paid() ? o.yuan : 0,
                        "buyer_pay_amount", o.paid() ? o.yuan : 0, "hand_fee", yuan(o.fee)));
            }
        }
        return page(rows, p);
    }

    // ------------------------------------------------------------------ wealth products, loans, version

    private String[] productRow(String id) {
        for (String[] r : data) if (r[0].equals("product") && r[1].equals(id)) return r;
        return null;
    }

    /** product|id|name|description|size (yuan)|annual rate|days|minimum (yuan) */
    private Map<String, Object> product(String[] r) {
        BigDecimal size = new BigDecimal(r[4]), sold = productSold.getOrDefault(r[1], BigDecimal.ZERO);
        return m("pro_id", Integer.valueOf(r[1]), "pro_name", r[2], "pro_desc", r[3], "pro_money", r[4],
                "ann_rate", new BigDecimal(r[5]), "pro_duration", Integer.valueOf(r[6]), "balDate2", r[6],
                "min_inv_money", Integer.valueOf(r[7]), "sracMoney", yuan(size.subtract(sold)),
                "butRatio", sold.multiply(new BigDecimal(100)).divide(size, 1, RoundingMode.DOWN).toPlainString());
    }

    private static BigDecimal income(BigDecimal money, String rate, String days) {
        return money.multiply(new BigDecimal(rate)).multiply(new BigDecimal(days))
                .divide(new BigDecimal(365), 2, RoundingMode.HALF_UP);
    }

    private Object profit(Map<String, String> p) {
        String[] r = productRow(p.get("proId"));
        BigDecimal money = money(p.get("investMoeny")), rate = money(p.get("annRate"));
        if (r == null || money == null || rate == null) return fail("参数无效");
        return ok("计算成功", "investPreProfit", income(money, rate.toPlainString(), r[6]));
    }

    private Object buyWealth(User u, Map<String, String> p) {
        if (u == null) return fail("商户不存在");
        String[] r = productRow(p.get("proId"));
        if (r == null) return fail("产品不存在");
        BigDecimal money = money(p.get("investMoeny"));
        BigDecimal left = new BigDecimal(r[4]).subtract(productSold.getOrDefault(r[1], BigDecimal.ZERO));
        if (money == null || money.compareTo(new BigDecimal(r[7])) < 0) return fail("低于起投金额");
        if (money.compareTo(left) > 0) return fail("超过剩余可投金额");
        if (money.compareTo(balance(u)) > 0) return fail("余额不足");
        productSold.merge(r[1], money, BigDecimal::add);
        long due = System.currentTimeMillis() + Long.parseLong(r[6]) * 86_400_000L;
        u.invests.add(0, m("pro_name", r[2], "pro_desc", r[3], "pro_money", r[4], "inv_money", yuan(money),
                "inv_income", yuan(income(money, r[5], r[6])), "invDate2", now(),
                "balDate2", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(due)), "setleteSatus", "未结算"));
        return ok("购买成功");
    }

    private Object investor(User u) {
        List<Object> out = new ArrayList<>();
        if (u == null) return out;
        BigDecimal invested = BigDecimal.ZERO, pending = BigDecimal.ZERO, earned = BigDecimal.ZERO;
        for (Map<String, Object> i : u.invests) {
            invested = invested.add(dec(i.get("inv_money")));
            if (i.get("balDate2").toString().compareTo(now()) <= 0) earned = earned.add(dec(i.get("inv_income")));
            else pending = pending.add(dec(i.get("inv_income")));
        }
        out.add(m("investedMoney", yuan(invested), "investingMoney", yuan(balance(u)), "investingProfit", yuan(pending),
                "investedProfit", yuan(earned)));
        return out;
    }

    private Object loan(User u, Map<String, String> p) {
        if (u == null) return fail("商户不存在");
        BigDecimal money = money(p.get("money"));
        if (blank(p.get("userName")) || !isPhone(p.get("phone"))) return fail("请填写正确的姓名和手机号");
        if (money == null || money.signum() <= 0) return fail("请输入正确的贷款金额");
        String no = orderNo();
        Map<String, Object> loan = new LinkedHashMap<>(p);
        loan.put("orderid", no);
        u.loans.add(0, loan);
        return ok("贷款申请已提交", "orderid", no);
    }

    private Object version(String appType, String base) {
        if (!"Android".equals(appType)) return fail("不支持的客户端类型");
        String[] v = (String[]) rows("version", r -> r).get(0);
        return ok("查询成功", "build", Integer.valueOf(v[1]), "version", v[2], "updateTime", v[3], "remark", v[4],
                "fileSize", apk().length, "url", base + "Android/hand-brush.apk");
    }

    /** The served update file: the server holds no APK build, so it is a small placeholder named by the version. */
    private byte[] apk() {
        String[] v = (String[]) rows("version", r -> r).get(0);
        return ("HF Pay update placeholder, version " + v[2] + " build " + v[1] + "\n").getBytes(StandardCharsets.UTF_8);
    }

    /** banner&lt;n&gt;.png: a solid banner in the colour of the n-th banner row; qr-&lt;order&gt;.png: a QR code of the order number. */
    private byte[] png(String name) {
        BufferedImage img;
        String order = name.startsWith("qr-") ? name.substring(3, name.length() - 4) : "";
        if (orders.containsKey(order)) {
            BitMatrix code;
            try {
                code = new QRCodeWriter().encode(order, BarcodeFormat.QR_CODE, 200, 200);
            } catch (WriterException e) {
                throw new IllegalStateException(e);
            }
            img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) img.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        } else if (name.matches("banner\\d+\\.png")) {
            List<Object> colours = rows("banner", r -> r[1]);
            int n = Integer.parseInt(name.replaceAll("\\D", ""));
            if (n < 1 || n > colours.size()) return null;
            img = new BufferedImage(640, 240, BufferedImage.TYPE_INT_RGB);
            int rgb = Integer.parseInt((String) colours.get(n - 1), 16);
            for (int y = 0; y < 240; y++) for (int x = 0; x < 640; x++) img.setRGB(x, y, rgb);
        } else {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    interface Lists {
        List<Map<String, Object>> of(User u);
    }

    private List<?> list(User u, Lists lists, Map<String, String> p) {
        return u == null ? new ArrayList<>() : page(lists.of(u), p);
    }

    /** The 1-based page of `count` rows; [] past the end. */
    static List<?> page(List<?> rows, Map<String, String> p) {
        int page = number(p.get("page"), 1), count = number(p.get("count"), 100);
        int from = Math.max(page - 1, 0) * Math.max(count, 1);
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + count));
    }

    private String sendCode(String key) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(key, code);
        System.out.println("[PhonePospServer] SMS code for " + key + ": " + code);
        return code;
    }

    private String orderNo() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", ++seq);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b, bytes).toUpperCase();
    }

    static String hex(byte[] b, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(String.format("%02x", b[i]));
        return s.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String message, Object... kv) {
        Map<String, Object> m = m("resultCode", 0, "message", message);
        m.putAll(m(kv));
        return m;
    }

    static Map<String, Object> fail(String message) {
        return m("resultCode", 1, "message", message);
    }

    static Map<String, Object> net(String code, String message) {
        return m("resultCode", code, "message", message, "returnMessage", message, "Errorcode", Integer.valueOf(code));
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static boolean digits(String s, int min, int max) {
        return s != null && s.matches("\\d{" + min + "," + max + "}");
    }

    static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    static boolean isCard(String s) {
        return digits(s, 12, 19);
    }

    static String mask(String card) {
        return card.substring(0, 4) + "****" + card.substring(card.length() - 4);
    }

    /** An 18-character resident ID number with a valid check character. */
    static boolean validId(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Yuan (or fen) as the app sends it: "12.5", "100.0", "12,50" (a comma locale's "%.2f"). */
    static BigDecimal money(String s) {
        try {
            return new BigDecimal(s.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static BigDecimal cents(String s) {
        BigDecimal c = money(s);
        return c == null || c.stripTrailingZeros().scale() > 0 ? null : c.movePointLeft(2);
    }

    static BigDecimal dec(Object s) {
        return new BigDecimal(s.toString());
    }

    static String yuan(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
