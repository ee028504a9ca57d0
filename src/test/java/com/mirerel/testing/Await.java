package com.mirerel.testing;

import com.mirerel.rfid.base.Consumer;
import com.mirerel.rfid.bean.receive.Failure;
import com.mirerel.rfid.bean.receive.Success;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Runs one asynchronous Reader call and waits for its callback. */
public final class Await {

    public interface Call<T> {
        void run(Consumer<T> onSuccess, Consumer<Failure> onError);
    }

    private Await() {
    }

    public static <T> T success(Call<T> call) {
        Object result = result(call::run);
        if (result instanceof Failure) fail("failed: " + result);
        @SuppressWarnings("unchecked") T success = (T) result;
        return success;
    }

    /** For calls whose success carries nothing but the command. */
    public static Success ok(Call<Success> call) {
        return success(call);
    }

    /** A call whose success type does not matter, as it is expected to fail. */
    public interface AnyCall {
        @SuppressWarnings("rawtypes")
        void run(Consumer onSuccess, Consumer<Failure> onError);
    }

    public static Failure failure(AnyCall call) {
        Object result = result(call);
        assertTrue("expected a failure, got " + result, result instanceof Failure);
        return (Failure) result;
    }

    private static Object result(AnyCall call) {
        CompletableFuture<Object> result = new CompletableFuture<>();
        call.run(result::complete, result::complete);
        try {
            return result.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError("no answer", e);
        }
    }
}
