/*
 * Stand-in for the fair's web server, written from the app's requests: the XML calls (login,
 * sign-up, event 1 picture, event 2 comment, votes, scores) and the JSON quiz and coupon calls.
 * Members, pictures, comments, votes, scores, quiz tries and coupons are kept in memory on a free
 * loopback port. Executive members are given by whoever starts it, which can also close voting.
 */

package fairstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FairServer {
    /** The question bank: id, question, choice 1, choice 2, the right choice. */
    public static final String[][] QUESTIONS = {
            {"1", "지식박람회는 몇 년에 열립니까?", "2016년", "2020년", "1"},
            {"2", "이벤트 2에서 남기는 것은?", "사진", "한줄 댓글", "2"},
    };

    private static class Member {
        String id, email, pwd, name, org, special;
        byte[] pic;
        String msg;
        Set<String> votes = new LinkedHashSet<>();
        Map<String, String> scores = new HashMap<>();
        int tries;
        JSONObject coupon;
    }

    private final HttpServer http;
    private final Map<String, Member> members = new HashMap<>();
    private int couponIds;
    private boolean votingClosed;

    public FairServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/xml/", this::handle);
        http.start();
    }

    public String url() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a member as the fair's office would; returns its member_id. */
    public synchronized String addMember(String email, String pwd, String name, boolean executive) {
        Member m = new Member();
        m.id = String.valueOf(members.size() + 1);
        m.email = email;
        m.pwd = pwd;
        m.name = name;
        m.org = "";
        m.special = executive ? "Y" : "N";
        members.put(m.id, m);
        return m.id;
    }

    public synchronized void closeVoting() {
        votingClosed = true;
    }

    public synchronized byte[] picture(String memberId) {
        return members.get(memberId).pic;
    }

    public synchronized String comment(String memberId) {
        return members.get(memberId).msg;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/xml/".length());
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = new HashMap<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            parts = multipart(body, type);
        } else if (body.length > 0) {
            q.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        String answer;
        try {
            answer = path.endsWith(".json") ? json(path, q).toString() : xml(path, q, parts);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (path.endsWith(".json") ? "application/json" : "text/xml") + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String xml(String path, Map<String, String> q, Map<String, byte[]> parts) {
        switch (path) {
            case "login.xml": {
                Member m = byEmail(q.get("loginId"));
                if (m == null || !m.pwd.equals(q.get("loginPwd"))) return answer("result", "1");
                return answer("result", "0", "member_id", m.id, "name", m.name, "org", m.org, "is_special", m.special);
            }
            case "regist.xml": {
                String email = text(parts, "data[Member][email]");
                if (email == null || email.isEmpty()) return answer("result", "fail");
                if (byEmail(email) != null) return answer("result", "duplicated");
                String id = addMember(email, text(parts, "data[Member][pwd]"), text(parts, "data[Member][name]"), false);
                members.get(id).org = text(parts, "data[Member][org]");
                return answer("result", "success", "member_id", id);
            }
            case "event1.xml": {
                Member m = members.get(text(parts, "data[Member][member_id]"));
                byte[] pic = parts.get("data[Member][pic]");
                byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
                if (m == null || pic == null || pic.length < 8 || !Arrays.equals(Arrays.copyOf(pic, 8), png)) return answer("result", "fail");
                m.pic = pic;
                return answer("result", "success");
            }
            case "event2.xml": {
                Member m = members.get(text(parts, "data[Message][member_id]"));
                if (m == null) return answer("result", "fail");
                m.msg = text(parts, "data[Message][msg]");
                return answer("result", "success");
            }
            case "select.xml": {
                if (votingClosed) return answer("result", "end");
                Member m = members.get(q.get("member_id"));
                if (m == null || q.get("bp") == null) return answer("result", "fail");
                m.votes.add(q.get("bp"));
                return answer("result", "success");
            }
            case "mark.xml": {
                if (votingClosed) return answer("result", "end");
                Member m = members.get(q.get("member_id"));
                if (m == null || q.get("bp") == null) return answer("result", "fail");
                m.scores.put(q.get("bp"), q.get("score"));
                return answer("result", "success", "score", q.get("score"));
            }
            default:
                return answer("result", "fail");
        }
    }

    private JSONObject json(String path, Map<String, String> q) throws JSONException {
        Member m = members.get(q.get("member_id"));
        JSONObject r = new JSONObject();
        if (m == null) return r.put("result", "fail");
        if (path.equals("useCoupon.json")) {
            if (m.coupon == null) return r.put("result", "fail");
            m.coupon.put("is_use", "Y");
            return r.put("result", "success");
        }
        if (m.coupon != null) return r.put("result", "coffee").put("coffeeCoupon", m.coupon);
        if (m.tries >= QUESTIONS.length) return r.put("result", "done");
        String[] current = QUESTIONS[m.tries];
        if (path.equals("getQuestion.json")) return r.put("result", "success").put("question", question(current));
        if (!path.equals("checkMyAnswer.json")) return r.put("result", "fail");
        if (!current[0].equals(q.get("questionId"))) return r.put("result", "abnormal");
        if (current[4].equals(q.get("answer"))) {
            m.coupon = new JSONObject().put("id", ++couponIds).put("is_use", "N");
            return r.put("result", "success").put("answer_result", "correct").put("coffeeCoupon", m.coupon);
        }
        if (++m.tries >= QUESTIONS.length) return r.put("result", "done");
        return r.put("result", "success").put("answer_result", "wrong").put("question", question(QUESTIONS[m.tries]));
    }

    private static JSONObject question(String[] q) throws JSONException {
        return new JSONObject().put("id", Integer.parseInt(q[0])).put("question", q[1]).put("ex1", q[2]).put("ex2", q[3]);
    }

    private Member byEmail(String email) {
        for (Member m : members.values()) {
            if (m.email.equals(email)) return m;
        }
        return null;
    }

    private static String answer(String... pairs) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>");
        for (int i = 0; i < pairs.length; i += 2) {
            String v = pairs[i + 1] == null ? "" : pairs[i + 1].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            b.append('<').append(pairs[i]).append('>').append(v).append("</").append(pairs[i]).append('>');
        }
        return b.append("</response>").toString();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> r = new HashMap<>();
        if (raw == null) return r;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                r.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return r;
    }

    /** Splits a multipart/form-data body into its parts by name. */
    private static Map<String, byte[]> multipart(byte[] body, String type) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head || part.length() < head + 6) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            parts.put(key, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] b = parts.get(name);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }
}
