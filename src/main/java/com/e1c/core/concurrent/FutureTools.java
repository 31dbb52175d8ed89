/*
 * Helpers that run Callables on an ExecutorService, collect their results, pass cancellation
 * handles to worker threads and build timeout messages. submit and getInOrderToCompletion wrap
 * each task so the worker thread gets a cancellation handle through ThreadTools. That handle is
 * passed through a BoxedValue guarded by its own monitor, because the future exists only after the
 * task has been submitted. Results are fetched by Units.waitValue, which uses a plain Future.get
 * unless the task reports progress; in that case it polls against the task's own time estimate.
 * getTaskResult stores a value or an exception in a TaskResult, while getValue rethrows unwrapped
 * causes.
 */
package com.e1c.core.concurrent;

import com.e1c.base.BoxedValue;
import com.e1c.base.concurrent.ICancellationHandle;
import com.e1c.base.concurrent.IFuture;
import com.e1c.base.concurrent.ITaskFuture;
import com.e1c.base.concurrent.ITaskName;
import com.e1c.base.concurrent.ITaskProgress;
import com.e1c.base.concurrent.TaskResult;
import com.e1c.base.funcs.Supplier;
import com.e1c.base.time.Duration;
import com.e1c.core.collection.LineList;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.text.Str;
import com.e1c.meta.OnlyUnits;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.Lombok;
import lombok.val;

public class FutureTools {

    /**
     * Both arguments are required. With a non-null task, Units.toTaskFuture builds a TaskFuture,
     * and this cast relies on that being an ITaskFuture.
     */
    public static <TResult> ITaskFuture<TResult> toTaskFuture(Future<TResult> future, Callable<TResult> task) {
        if (task == null || future == null) throw new NullPointerException();

        return (ITaskFuture<TResult>) Units.toTaskFuture(future, task);
    }

    /**
     * Without a task the result is a light adapter whose getValue waits with a plain Future.get.
     */
    public static <TResult> IFuture<TResult> toTaskFuture(Future<TResult> future) {
        if (future == null)
            throw new NullPointerException();

        return Units.toTaskFuture(future, null);
    }

    /**
     * The handle supplier is called on the worker thread when the task starts, not when it is
     * wrapped. The handle is cleared in finally so a pooled thread does not carry it into the next
     * task it runs.
     */
    public static <TResult> Callable<TResult> convertToCancellableTask(Supplier<ICancellationHandle> handle, Callable<TResult> task) {
        return new Callable<TResult>() {

            @Override
            public TResult call() throws Exception {
                ThreadTools.setCancellationHandle(handle.get());
                try {
                    return task.call();
                } finally {
                    ThreadTools.setCancellationHandle(null);
                }
            }
        };
    }

    /**
     * A future that already implements ICancellationHandle is returned as it is. Otherwise cancel
     * maps to cancel(false), which does not interrupt a running task, and a cancel request shows
     * only once the future counts as cancelled.
     */
    public static ICancellationHandle toCancellationHandle(final Future future) {
        if (future instanceof ICancellationHandle)
            return (ICancellationHandle) future;

        return new ICancellationHandle() {

            @Override
            public void cancel() {
                future.cancel(false);
            }

            @Override
            public boolean isCancelRequested() {
                return future.isCancelled();
            }
        };
    }

    public static <TResult> ITaskFuture<TResult> submit(ExecutorService executor, Callable<TResult> task) {
        // The wrapped task may start before executor.submit returns. Its handle supplier therefore
        // blocks on handleRef until initCancellationHandleRef publishes the future, so the task
        // sees its own future as its cancellation handle.
        val handleRef = BoxedValue.<ICancellationHandle>of(null);
        val cancellation = Units.makeCancellationHandleSupplier(handleRef);
        val cancellableTask = convertToCancellableTask(cancellation, task);
        val raw = executor.submit(cancellableTask);
        val future = toTaskFuture(raw, task);
        // Publishing must happen after the future exists and before returning. Without it, a
        // started task would wait on handleRef indefinitely.
        Units.initCancellationHandleRef(handleRef, future);
        return future;
    }

    /**
     * Futures that are already done are skipped. The rest get cancel(false), so running tasks are
     * asked to stop but are not interrupted.
     */
    public static void cancelFutures(List<? extends Future> futures) {
        for (val future : futures) {
            if (!future.isDone())
                future.cancel(false);
        }
    }

    public static void cancelFutures(Set<? extends Future> futures) {
        for (val future : futures) {
            if (!future.isDone())
                future.cancel(false);
        }
    }

    /**
     * Waits for the tasks to complete in order of readiness.
     * @param tasks
     * @return
     * @throws InterruptedException
     */
    public static <TResult> List<TaskResult<TResult>> getInOrderToCompletion(ExecutorService executor, List<Callable<TResult>> tasks) throws InterruptedException {
        // Completion order comes from ExecutorCompletionService: take returns each submitted
        // future as soon as it finishes, whatever the submission order.
        CompletionService<TResult> completionService = new ExecutorCompletionService(executor);
        // Maps each future back to its source task so the TaskResult can carry it. take yields the
        // same future objects that submit returned, so the lookup finds them.
        Map<Future<TResult>, Callable<TResult>> futures = new HashMap<Future<TResult>, Callable<TResult>>();
        for(val task : tasks){
            val handleRef = BoxedValue.<ICancellationHandle>of(null);
            val cancellation = Units.makeCancellationHandleSupplier(handleRef);
            val cancellableTask = convertToCancellableTask(cancellation, task);
            val future = completionService.submit(cancellableTask);
            // Unlike submit, the handle here is the raw future adapted by toCancellationHandle.
            Units.initCancellationHandleRef(handleRef, toCancellationHandle(future));
            futures.put(future, task );
        }

        List<TaskResult<TResult>> results = new LineList<TaskResult<TResult>>();
        try {
            TaskResult<TResult> result;
            // The loop ends when every task has a result, returning without cancelling anything,
            // or right after the first failed result. Example: with three tasks where the second
            // to finish throws, there are two results, the last holding the exception, and the
            // still-running third task gets a cancel request.
            do {
                if(results.size() >= tasks.size())
                    return results;
                val future = completionService.take();
                val task = futures.get(future);
                result = getTaskResult(future, task);
                results.add(result);
            } while(result.exception == null );
            // Reached only after a failure. Futures that have not finished are asked to cancel
            // before the partial results are returned.
            cancelFutures(futures.keySet());
        }catch(InterruptedException ex){
            // On interrupt, pending tasks are asked to cancel before the InterruptedException is
            // rethrown to the caller.
            cancelFutures(futures.keySet());
            throw ex;
        }
        return results;
    }

    public static <TResult> List<TaskResult<TResult>> executeAll(ExecutorService executor, Callable<TResult>... tasks) throws InterruptedException {
        return executeAll(executor, Arrays.asList(tasks));
    }

    /**
     * invokeAll blocks until every task is done and returns futures in the collection's iteration
     * order. Walking the task iterator alongside them therefore pairs each future with its task.
     * Task failures are recorded in their TaskResult instead of being thrown, so the list keeps
     * input order.
     */
    public static <TResult> List<TaskResult<TResult>> executeAll(ExecutorService executor, Collection<? extends Callable<TResult>> tasks) throws InterruptedException {
        List<TaskResult<TResult>> results = new ArrayList<TaskResult<TResult>>();
        val tasksIter = tasks.iterator();
        List<Future<TResult>> futures = executor.invokeAll(tasks);
        for(val future : futures) {
            if(!tasksIter.hasNext()) break;
            Callable<TResult> task = tasksIter.next();
            results.add(getTaskResult(future, task));
        }
        return results;
    }

    /**
     * Gets the result of a task by waiting for its completion if necessary.
     * @param <TResult> Type of task result.
     * @param future Future task.
     * @param task Source task.
     * @return Value.
     * @throws Exception
     * @throws TimeoutException
     * @throws CancellationException
     * @throws InterruptedException
     */
    public static <TResult> TResult getValue(Future<TResult> future, Callable<TResult> task)
            throws Exception, TimeoutException, CancellationException, InterruptedException {

        // Unlike getTaskResult, errors are thrown here. ExecutionException and runtime exceptions
        // are replaced by the cause found by ErrorTools.unwrapDeep.
        try {
            return Units.waitValue(future, task);
        } catch (InterruptedException ie) {

            // When the future is cancelled, the interrupt goes through ErrorTools.smartWrap;
            // otherwise the InterruptedException is rethrown unchanged.
            if(future.isCancelled())
                throw ErrorTools.smartWrap(ie);

            throw ie;
        } catch (ExecutionException | RuntimeException ee) {
            throw ErrorTools.unwrapDeep(ee);
        }
    }

    /**
     * Получает результат задачи с ожиданием её завершения в случае необходимости.
     * @param future
     * @param task
     * @return
     */
    public static <TResult> TaskResult<TResult> getTaskResult(Future<TResult> future, Callable<TResult> task) {
        // No checked exception leaves this method. The outcome goes into a TaskResult built as
        // (task, exception, value), with the exception null on success and the value null on
        // failure.
        TaskResult<TResult> taskResult;
        try {
            val result = Units.waitValue(future, task);
            taskResult = new TaskResult<TResult>(task, null, result);
        } catch (ExecutionException ee) {
            Exception unwrapped = ErrorTools.unwrapDeep(ee);
            // A runtime exception left after unwrapping the ExecutionException is unwrapped once
            // more, so wrappers around the cause are also removed.
            if(unwrapped instanceof RuntimeException)
                unwrapped = ErrorTools.unwrapDeep(unwrapped);
            taskResult = new TaskResult<TResult>(task, unwrapped, null);
        } catch (RuntimeException e) {
            taskResult = new TaskResult<TResult>(task, ErrorTools.unwrapDeep(e), null);
        } catch (InterruptedException ie) {
            taskResult = new TaskResult<TResult>(task, ie, null);
        } catch (Exception ex) {
            taskResult = new TaskResult<TResult>(task, ex, null);
        }

        return taskResult;
    }

    /**
     * Creates an instance of TimeoutException class.
     * @param timeoutMillis Timeout time in milliseconds.
     * @param task Optional argument associated with the task.
     * is used to generate the message text in case it is a task with
     * information about time and progress completion.
     * @return Exception.
     */
    public static TimeoutException createTimeoutException(long timeoutMillis, Callable task) {
        return createTimeoutException(null, timeoutMillis, task);
    }

    /**
     * Creates an instance of TimeoutException class.
     * @param msg Exception text or null if not required.
     * @param timeoutMillis Timeout time in milliseconds.
     * @param task Optional argument associated with the task.
     * is used to generate the message text in case it is a task with
     * information about time and progress completion.
     * @return TimeoutException
     */
    public static TimeoutException createTimeoutException(String
            msg, long timeoutMillis, Callable task) {
        // Only tasks that implement ITaskName contribute a name to the message.
        val taskName = task instanceof ITaskName
                ? ((ITaskName)task).getTaskName()
                : "";

        List<String> msgs = new LineList<String>();

        // The caller's message, if non-empty, comes first, and all parts are joined with single
        // spaces.
        if(msg != null && !msg.isEmpty())
            msgs.add(msg);

        // A timeout of zero or less drops the duration from the sentence.
        if(timeoutMillis > 0) {
            val timeSpan = Duration.ofMillis(timeoutMillis);
            msgs.add(String.format("Task '%s' timed out after %s.", taskName, timeSpan.toString()));
        } else
            msgs.add(String.format("Task '%s' timed out.", taskName));

        // Tasks that report progress add their estimate and completion percentage; the %% prints a
        // literal percent sign.
        if (task instanceof ITaskProgress) {
            val progress = (ITaskProgress)task;
            val estimate = Duration.ofMillis(progress.estimatedMillis());
            msgs.add(String.format("The task estimate time is %s, completion percentage is %s%%.",
                    estimate.toString(), progress.progress()));
        }

        return new TimeoutException(Str.join(" ", msgs).toString());
    }

    @OnlyUnits
    static class Units {

        /**
         * The supplier returns a stored handle at once. Otherwise it blocks on the box's monitor
         * until initCancellationHandleRef stores one and calls notifyAll. An interrupt during that
         * wait is rethrown unchecked through Lombok.sneakyThrow.
         */
        public static Supplier<ICancellationHandle> makeCancellationHandleSupplier(BoxedValue<ICancellationHandle> handleRef) {
            return () -> {
                try {
                    synchronized (handleRef) {
                        if (handleRef.value != null) {
                            return handleRef.value;
                        }
                        handleRef.wait();
                        return handleRef.value;
                    }
                } catch (InterruptedException ie) {
                    throw Lombok.sneakyThrow(ie);
                }
            };
        }

        /**
         * Setting the value and notifying under the same monitor means a waiter either sees the
         * value before it waits or is woken after the value is set.
         */
        public static void initCancellationHandleRef(BoxedValue<ICancellationHandle> handleRef, ICancellationHandle handle) {
            synchronized (handleRef) {
                handleRef.value = handle;
                handleRef.notifyAll();
            }
        }


        public static <TResult> IFuture<TResult> toTaskFuture(Future<TResult> future, Callable<TResult> task) {
            if (future == null)
                throw new NullPointerException();

            if(task != null)
                return new TaskFuture<TResult>(future, task);

            // LightFuture only forwards to the wrapped future. Its getValue goes through
            // FutureTools.getValue with no task, so it waits with a plain get and unwraps
            // failures.
            class LightFuture<TResult> implements IFuture<TResult> {

                final Future<TResult> future;

                LightFuture(Future<TResult> future) {
                    this.future = future ;
                }

                @Override
                public boolean isDone() {
                    return future.isDone();
                }

                @Override
                public TResult getValue() throws Exception, TimeoutException, CancellationException, InterruptedException {
                    return FutureTools.getValue(future, null);
                }

                @Override
                public void cancel() {
                    future.cancel(false);
                }

                @Override
                public boolean isCancelRequested() {
                    return future.isCancelled();
                }
            }

            return new LightFuture<TResult>(future);
        }

        /**
         * Прогрессивно ждёт завершения задачи. Определяет необходимость
         * выбора алгоритма на каждой итерации, определяя оставшееся время которое становится
         * всё меньше и уверенный алгоритм быстро подстраивается под изменение скорости
         * выполнения задачи. Следует использовать если задача позволяет прогнозировать
         * время выполнения, при этом не следует делать грубых прогнозов, иначе задача
         * будет иметь заведомо увеличенное время выполнения.
         * @param future
         * @param tp Тайм-аута должен оставаться > 0, иначе не может быть оценено число
         *      таймстепов.
         * @return
         * @throws Exception
         * @throws TimeoutException
         */
        public static <TResult> TResult waitSlow(Future<TResult> future, ITaskProgress tp, Callable<TResult> task) throws Exception, TimeoutException {
            // Remaining time is the task's own estimate minus the time it reports as passed. Both
            // are read again after each sleep, so a revised estimate moves the deadline.
            long passedMillis = tp.passedMillis();
            long remainingMillis = tp.estimatedMillis() - passedMillis;
            // With under 100 ms left, polling is skipped and one timed get covers the rest,
            // lasting at least 1 ms. Example: estimate 1000 and passed 950 give waitFast 50 ms,
            // reported as a 1000 ms wait if it times out.
            if (remainingMillis < 100) {
                return waitFast(future, Math.max(1, Math.toIntExact(remainingMillis)), Math.toIntExact(passedMillis), task);
            }

            // The polling step is one thousandth of the estimate, capped at 50 ms: an estimate of
            // 20000 ms polls every 20 ms, and one of 120000 ms polls every 50 ms.
            final int sleepStep = (int) Math.min(50, Math.max(0, tp.estimatedMillis() / 1_000));
            while (!future.isDone()) {
                Thread.sleep(sleepStep);

                passedMillis = tp.passedMillis();
                remainingMillis = tp.estimatedMillis() - passedMillis;

                // Once the estimate is used up, the task is reported as timed out with the time
                // passed. The future itself is not cancelled here.
                if (remainingMillis <= 0)
                    throw createTimeoutException(passedMillis, task);

                if (remainingMillis < 100) {
                    return waitFast(future, Math.max(1, Math.toIntExact(remainingMillis)), Math.toIntExact(passedMillis), task);
                }
            }

            // The future is done at this point, so get returns without blocking.
            return future.get();
        }

        /**
         * Ожидает завершения выполнения задачи в течение указанного времени.
         * @param future
         * @param timeoutMillis Должен быть строго положительный иначе поведение метода не определено.
         * @return
         * @throws Exception
         * @throws TimeoutException
         */
        public static <TResult> TResult waitFast(Future<TResult> future, int timeoutMillis, Callable<TResult> taskInfo) throws Exception, TimeoutException {
            return waitFast(future, timeoutMillis, 0, taskInfo);
        }

        /**
         * The TimeoutException from Future.get is replaced by one from createTimeoutException
         * carrying the total wait, timeoutMillis plus passedMillis. The original message is kept
         * unless ErrorTools.isEmpty reports the exception as empty. Other failures from get
         * propagate unchanged.
         */
        public static <TResult> TResult waitFast(Future<TResult> future, int timeoutMillis, int passedMillis, Callable<TResult> taskInfo) throws Exception, TimeoutException {
            try {
                return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (TimeoutException te) {
                if (ErrorTools.isEmpty(te)) {
                    throw createTimeoutException(timeoutMillis + passedMillis, taskInfo);
                }

                throw createTimeoutException(te.getMessage(), timeoutMillis + passedMillis, taskInfo);
            }
        }

        /**
         * Подстраивается под выполнение задачи и использует оптимальный
         * способ ожидания завершения.
         * @param <TResult>
         * @param future
         * @param task
         * @return
         * @throws Exception
         * @throws TimeoutException
         */
        public static <TResult> TResult waitValue(Future<TResult> future, Callable
                <TResult> task) throws Exception, TimeoutException {

            // A plain blocking get is used when there is no task, the future is already done, or
            // the task does not implement ITaskProgress.
            if (task == null)
                return future.get();

            if (future.isDone())
                return future.get();

            if (!(task instanceof ITaskProgress))
                return future.get();

            val tp = (ITaskProgress)task;
            long estimatedMillis = tp.estimatedMillis();
            // An estimate of Long.MAX_VALUE is not used as a deadline; the wait becomes a plain
            // get with no timeout.
            if (estimatedMillis == Long.MAX_VALUE)
                return future.get();

            return waitSlow(future, tp, task);
        }

    }
}
