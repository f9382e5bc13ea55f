package standin;

import com.google.gson.JsonArray;

import java.util.Random;

import static standin.StandInServer.readJson;

/**
 * Part of the stand-in server. Truth questions ("真心话") for the chat: one at random, with its
 * answers, from truth.json next to this file (read from the working directory, the project root).
 */
final class TruthRoutes {

    static void register(StandInServer s) {
        Random random = new Random();
        s.auth("GET api/user/truth", r -> {
            JsonArray all = readJson("stubs/server/java/standin/truth.json").getAsJsonArray();
            return all.get(random.nextInt(all.size()));
        });
    }
}
