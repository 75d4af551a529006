/*
 * Holds three process-wide pools that are created once and never shut down. The two single-thread
 * pools run their jobs one at a time, in submission order. The cached pool grows as needed, so
 * StreamPlayer's long metadata read does not hold up other requests.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's worker threads: background jobs, network requests and the player's preparation. */
public class ExecutorProvider {
    private static final ExecutorProvider INSTANCE = new ExecutorProvider();

    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService networkExecutor = Executors.newCachedThreadPool();
    private final ExecutorService playerExecutor = Executors.newSingleThreadExecutor();

    public static ExecutorProvider getInstance() {
        return INSTANCE;
    }

    public ExecutorService getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public ExecutorService getNetworkExecutor() {
        return networkExecutor;
    }

    public ExecutorService getPlayerExecutor() {
        return playerExecutor;
    }
}
