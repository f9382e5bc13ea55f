package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Part of the stand-in server. Truth questions ("真心话") for the chat: one at random, with its
 * answers, from truth.json next to this file (read from the working directory, the project root).
 */
final class TruthRoutes {

    static void register(StandInServer s) {
        Random random = new Random();
        s.auth("GET api/user/truth", r -> {
            try (InputStreamReader in = new InputStreamReader(
                    new FileInputStream("stubs/server/java/standin/truth.json"), StandardCharsets.UTF_8)) {
                JsonArray all = new JsonParser().parse(in).getAsJsonArray();
                return all.get(random.nextInt(all.size()));
            }
        });
    }
}
