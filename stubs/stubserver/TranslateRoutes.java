/*
 * Stand-in for the chat's translation service (POST /translate with the form fields message_key,
 * text, language and api_key). It finds the text's language by the words it knows, then swaps each
 * known word for the asked language's word from a small table; HTML tags, unknown words and
 * every word for a language outside the table stay.
 * Answer: {"detected_language": "es", "translation": "..."}.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TranslateRoutes {
    private static final String[] LANGUAGES = {"en", "es", "fr", "de"};
    private static final String[][] WORDS = {
            {"hello", "hola", "bonjour", "hallo"},
            {"friend", "amigo", "ami", "freund"},
            {"friends", "amigos", "amis", "freunde"},
            {"good", "buenas", "bonne", "gute"},
            {"night", "noches", "nuit", "nacht"},
            {"thanks", "gracias", "merci", "danke"},
            {"look", "mira", "regarde", "schau"},
            {"the", "la", "la", "die"},
            {"station", "estación", "station", "station"},
            {"moon", "luna", "lune", "mond"},
            {"sun", "sol", "soleil", "sonne"},
            {"earth", "tierra", "terre", "erde"},
            {"space", "espacio", "espace", "weltraum"},
            {"beautiful", "hermosa", "belle", "schön"},
            {"is", "es", "est", "ist"},
            {"yes", "sí", "oui", "ja"},
            {"and", "y", "et", "und"},
    };
    // Words outside HTML tags (letters of any script).
    private static final Pattern WORD = Pattern.compile("<[^>]*>|([\\p{L}]+)");

    static void register(HttpServer server) {
        server.createContext("/translate", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
                String text = form.get("text");
                String language = form.get("language");
                if (text == null) {
                    send(exchange, 400, "{\"error\":\"text is needed\"}");
                    return;
                }
                text = readCharacterReferences(text);
                int from = detect(text);
                // a language outside the table keeps every word, as unknown words are kept
                int to = indexOf(language) < 0 ? from : indexOf(language);
                Map<String, String> answer = new LinkedHashMap<>();
                answer.put("detected_language", LANGUAGES[from]);
                answer.put("translation", translate(text, from, to));
                send(exchange, 200, new Gson().toJson(answer));
            }
        });
    }

    /** The text with each HTML character reference (&#243; or &#xF3;) as the letter it stands for. */
    private static String readCharacterReferences(String text) {
        Matcher matcher = Pattern.compile("&#(?:([0-9]+)|[xX]([0-9a-fA-F]+));").matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            int code = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) : Integer.parseInt(matcher.group(2), 16);
            matcher.appendReplacement(out, Matcher.quoteReplacement(new String(Character.toChars(code))));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static int indexOf(String language) {
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equals(language)) {
                return i;
            }
        }
        return -1;
    }

    /** The language with the most known words in the text; English when there is none. */
    static int detect(String text) {
        int[] hits = new int[LANGUAGES.length];
        Matcher matcher = WORD.matcher(text);
        while (matcher.find()) {
            if (matcher.group(1) == null) {
                continue;
            }
            String word = matcher.group(1).toLowerCase(Locale.ROOT);
            for (String[] row : WORDS) {
                for (int i = 0; i < row.length; i++) {
                    if (row[i].equals(word)) {
                        hits[i]++;
                    }
                }
            }
        }
        int best = 0;
        for (int i = 1; i < hits.length; i++) {
            if (hits[i] > hits[best]) {
                best = i;
            }
        }
        return best;
    }

    static String translate(String text, int from, int to) {
        Map<String, String> table = new HashMap<>();
        for (String[] row : WORDS) {
            table.put(row[from], row[to]);
        }
        StringBuffer out = new StringBuffer();
        Matcher matcher = WORD.matcher(text);
        while (matcher.find()) {
            String word = matcher.group(1);
            String replacement = matcher.group();
            if (word != null && table.containsKey(word.toLowerCase(Locale.ROOT))) {
                replacement = table.get(word.toLowerCase(Locale.ROOT));
                if (Character.isUpperCase(word.charAt(0))) {
                    replacement = replacement.substring(0, 1).toUpperCase(Locale.ROOT) + replacement.substring(1);
                }
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
