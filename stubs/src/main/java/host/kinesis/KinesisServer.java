// Stand-in for the Kinesis service: an HTTP server on 127.0.0.1 (a free port) answering the Kinesis calls the parts
// make (ListStreams) from the streams it holds, for the access keys it knows. Each request must carry an AWS
// signature (version 4) made with the secret of its access key; a request in CBOR is answered in CBOR, one in JSON in
// JSON, as the AWS clients send them.
package host.kinesis;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.cbor.CBORFactory;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class KinesisServer implements AutoCloseable {

    private static final String TARGET_PREFIX = "Kinesis_20131202."; //$NON-NLS-1$

    private static final Pattern AUTHORIZATION = Pattern.compile(
            "AWS4-HMAC-SHA256 Credential=([^/]+)/([^/]+)/([^/]+)/([^/]+)/aws4_request, ?SignedHeaders=([^,]+), ?Signature=(\\p{XDigit}+)"); //$NON-NLS-1$

    private static final ObjectMapper JSON = new ObjectMapper();

    private static final ObjectMapper CBOR = new ObjectMapper(new CBORFactory());

    private final HttpServer server;

    private final Map<String, String> secrets = new ConcurrentHashMap<>();

    private final NavigableSet<String> streams = new ConcurrentSkipListSet<>();

    private KinesisServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle); //$NON-NLS-1$
        server.start();
    }

    public static KinesisServer start() throws IOException {
        return new KinesisServer();
    }

    /** The URL a client's endpoint setting points at. */
    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort(); //$NON-NLS-1$
    }

    public void addAccessKey(String accessKeyId, String secretAccessKey) {
        secrets.put(accessKeyId, secretAccessKey);
    }

    public void createStream(String name) {
        streams.add(name);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")); //$NON-NLS-1$
        ObjectMapper mapper = contentType.contains("cbor") ? CBOR : JSON; //$NON-NLS-1$
        Map<String, Object> answer = new LinkedHashMap<>();
        int status = 200;
        String refusal = checkSignature(exchange, body);
        String target = String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Target")); //$NON-NLS-1$
        if (refusal != null) {
            status = 400;
            answer.put("__type", refusal); //$NON-NLS-1$
            answer.put("message", "The request signature or its access key is not valid."); //$NON-NLS-1$ //$NON-NLS-2$
        } else if ((TARGET_PREFIX + "ListStreams").equals(target)) { //$NON-NLS-1$
            Map<?, ?> request = body.length == 0 ? Map.of() : mapper.readValue(body, Map.class);
            listStreams(request, answer);
        } else {
            // Every operation but ListStreams ends here as UnknownOperationException, while the
            // Kinesis service would carry it out.
            status = 400;
            answer.put("__type", "UnknownOperationException"); //$NON-NLS-1$ //$NON-NLS-2$
            answer.put("message", "Not served: " + target); //$NON-NLS-1$ //$NON-NLS-2$
        }
        byte[] out = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", contentType); //$NON-NLS-1$
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The names after ExclusiveStartStreamName, at most Limit of them (100 by default), in name order. */
    private void listStreams(Map<?, ?> request, Map<String, Object> answer) {
        Object limitValue = request.get("Limit"); //$NON-NLS-1$
        // The Limit is taken as sent, with no range check, unlike the Kinesis service, which
        // refuses a Limit below one or above its maximum with a ValidationException.
        int limit = limitValue instanceof Number ? ((Number) limitValue).intValue() : 100;
        Object start = request.get("ExclusiveStartStreamName"); //$NON-NLS-1$
        List<String> names = new ArrayList<>(start == null ? streams : streams.tailSet(start.toString(), false));
        answer.put("StreamNames", names.subList(0, Math.min(limit, names.size()))); //$NON-NLS-1$
        answer.put("HasMoreStreams", names.size() > limit); //$NON-NLS-1$
    }

    /** Null when the request is signed with the secret of a known access key, else the type of the refusal. */
    private String checkSignature(HttpExchange exchange, byte[] body) {
        Headers headers = exchange.getRequestHeaders();
        Matcher auth = AUTHORIZATION.matcher(String.valueOf(headers.getFirst("Authorization"))); //$NON-NLS-1$
        if (!auth.matches()) {
            return "MissingAuthenticationTokenException"; //$NON-NLS-1$
        }
        String secret = secrets.get(auth.group(1));
        if (secret == null) {
            return "UnrecognizedClientException"; //$NON-NLS-1$
        }
        try {
            String signedHeaders = auth.group(5);
            StringBuilder canonical = new StringBuilder(exchange.getRequestMethod()).append('\n');
            canonical.append(exchange.getRequestURI().getRawPath()).append('\n');
            String query = exchange.getRequestURI().getRawQuery();
            canonical.append(query == null ? "" : query).append('\n'); //$NON-NLS-1$
            for (String name : signedHeaders.split(";")) { //$NON-NLS-1$
                List<String> values = headers.get(name);
                String value = values == null ? "" : String.join(",", values); //$NON-NLS-1$ //$NON-NLS-2$
                canonical.append(name).append(':').append(value.trim().replaceAll("\\s+", " ")).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
            }
            canonical.append('\n').append(signedHeaders).append('\n');
            String payloadHash = headers.getFirst("X-Amz-Content-Sha256"); //$NON-NLS-1$
            canonical.append(payloadHash != null ? payloadHash : hex(sha256(body)));
            // The region, service and date of the credential scope only feed the key derivation;
            // unlike AWS, this stub does not check them against its endpoint or the X-Amz-Date
            // header, nor refuse a request whose X-Amz-Date is far from the current time.
            String scope = auth.group(2) + '/' + auth.group(3) + '/' + auth.group(4) + "/aws4_request"; //$NON-NLS-1$
            String toSign = "AWS4-HMAC-SHA256\n" + headers.getFirst("X-Amz-Date") + '\n' + scope + '\n' //$NON-NLS-1$ //$NON-NLS-2$
                    + hex(sha256(canonical.toString().getBytes(StandardCharsets.UTF_8)));
            byte[] key = hmac(("AWS4" + secret).getBytes(StandardCharsets.UTF_8), auth.group(2)); //$NON-NLS-1$
            key = hmac(hmac(hmac(key, auth.group(3)), auth.group(4)), "aws4_request"); //$NON-NLS-1$
            byte[] expected = hex(hmac(key, toSign)).getBytes(StandardCharsets.US_ASCII);
            return MessageDigest.isEqual(expected, auth.group(6).toLowerCase().getBytes(StandardCharsets.US_ASCII)) ? null
                    : "InvalidSignatureException"; //$NON-NLS-1$
        } catch (GeneralSecurityException e) {
            return "InternalFailure"; //$NON-NLS-1$
        }
    }

    private static byte[] sha256(byte[] data) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(data); //$NON-NLS-1$
    }

    private static byte[] hmac(byte[] key, String data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256"); //$NON-NLS-1$
        mac.init(new SecretKeySpec(key, "HmacSHA256")); //$NON-NLS-1$
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] data) {
        return HexFormat.of().formatHex(data);
    }
}
