package common;

import java.util.concurrent.CompletableFuture;

/** The outcome of work that may finish later. */
public final class PendingResult extends CompletableFuture<Object> {
}
