/*
 * Tests LoganSquareConverter end to end by running a Retrofit RestAdapter against a MockWebServer.
 * Each test queues one canned reply, builds a Service proxy aimed at that server, then checks
 * either the parsed return value or the request body the converter wrote. Reads cover a single
 * object and a JSON array; writes cover an object, a list and an empty list. A malformed reply
 * must surface as a conversion error.
 */
package retrofit.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

public class LoganSquareConverterTest {

    @JsonObject
    public static class Model {
        @JsonField
        public String name;
        @JsonField
        public int count;

        public Model() {
        }

        Model(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    interface Service {
        @GET("/")
        Model get();

        @GET("/")
        List<Model> list();

        @POST("/")
        Response post(@Body Model model);

        @POST("/")
        Response postList(@Body List<Model> models);
    }

    @Rule
    public final MockWebServer server = new MockWebServer();

    /**
     * The reply is queued before the adapter is built, so the first call made through the returned
     * Service receives it. Each call to this helper queues one more response, so a test that makes
     * two calls uses it twice.
     */
    private Service service(String reply) {
        server.enqueue(new MockResponse().setBody(reply));
        return new RestAdapter.Builder()
                .setEndpoint("http://" + server.getHostName() + ":" + server.getPort())
                .setConverter(new LoganSquareConverter())
                .build()
                .create(Service.class);
    }

    @Test
    public void readsObject() {
        Model model = service("{\"name\":\"a\",\"count\":1}").get();
        assertEquals("a", model.name);
        assertEquals(1, model.count);
    }

    @Test
    public void readsList() {
        List<Model> models = service("[{\"name\":\"a\",\"count\":1},{\"name\":\"b\",\"count\":2}]").list();
        assertEquals(2, models.size());
        assertEquals("a", models.get(0).name);
        assertEquals(2, models.get(1).count);
    }

    @Test
    public void writesObject() throws Exception {
        service("").post(new Model("a", 1));
        RecordedRequest request = server.takeRequest();
        // The expected text puts count before name even though the fields are declared the other
        // way round, so this exact string comparison also fixes the field order the converter
        // writes.
        assertEquals("{\"count\":1,\"name\":\"a\"}", request.getBody().readUtf8());
        assertEquals("application/json; charset=UTF-8", request.getHeader("Content-Type"));
    }

    @Test
    public void writesList() throws Exception {
        service("").postList(Arrays.asList(new Model("a", 1), new Model("b", 2)));
        assertEquals("[{\"count\":1,\"name\":\"a\"},{\"count\":2,\"name\":\"b\"}]",
                server.takeRequest().getBody().readUtf8());
        // takeRequest returns recorded requests in order, so this one is the empty-list post,
        // which must serialize to an empty JSON array.
        service("").postList(Collections.<Model>emptyList());
        assertEquals("[]", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void malformedReplyIsConversionError() {
        try {
            service("{not json").get();
            // Reached only if get() returns instead of throwing.
            fail();
        } catch (RetrofitError e) {
            assertEquals(RetrofitError.Kind.CONVERSION, e.getKind());
            // Retrofit wraps the converter's parse failure, so the original ConversionException is
            // expected as the cause.
            assertTrue(e.getCause() instanceof ConversionException);
        }
    }
}
