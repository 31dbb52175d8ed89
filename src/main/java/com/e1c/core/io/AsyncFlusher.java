package com.e1c.core.io;

import com.e1c.base.io.IAsyncFlusher;
import com.e1c.base.io.IFlushSupported;
import com.e1c.base.time.Duration;
import com.e1c.core.exception.ErrorTools;
import com.e1c.meta.Fast;
import com.e1c.meta.UnixMillis;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Асинхронное сохранение.
 */
public class AsyncFlusher implements IAsyncFlusher, Closeable {

  /**
   * Статус.
   * Работает ?
   */
  protected int running = 0;
  /**
   * Статус.
   * В работе ?
   */
  protected final AtomicBoolean working = new AtomicBoolean(false);
  /**
   * Статистика: суммарное время flush() в текущем периоде.
   */
  protected final AtomicLong totalFlushTime = new AtomicLong(0);
  /**
   * Статистика: время спячки в текущем периоде.
   */
  protected final AtomicLong totalSleepTime = new AtomicLong(0);
  /**
   * Статистика: время простоя в текущем периоде.
   */
  protected final AtomicLong totalIdleTime = new AtomicLong(0);
  /**
   * Статистика: Счетчик количества flush(), сделанных в текущем периоде.
   */
  protected final AtomicLong totalFlushCount = new AtomicLong();
  /**
   * Статистика: время последнего сброса счетчиков (unix-time в миллисекундах).
   * 0 означает, что счетчики нужно сбросить.
   */
  @UnixMillis
  protected volatile long resetCountersLastTime = 0;
  /**
   * Дочерняя нить.
   */
  protected Thread thread = null;
  /**
   * Очередь объектов на flush(): ключ и значение - один и тот же объект.
   */
  protected IdentityHashMap<IFlushSupported, IFlushSupported> queue;

  /**
   * Статистика: наибольший размер очереди после resetCounters().
   */
  protected volatile int maxQueueSize = 0;
  /**
   * Период сброса в миллисекундах.
   */
  @UnixMillis
  protected final int flushPeriod;

  /**
   * Конструктор по умолчанию: период сброса - 50 мс.
   */
  public AsyncFlusher() {
    // Default period is 50 ms, so an object is flushed at most once per 50 ms and the loop sleeps
    // up to 50 ms between passes.
    this(50);
  }

  /**
   * Параметризованный конструктор.
   * @param flushPeriod Период сброса в мс.
   */
  public AsyncFlusher(@UnixMillis int flushPeriod) {
    this.flushPeriod = flushPeriod;
    // IdentityHashMap compares objects by reference, so two distinct objects that are equal by
    // equals() are still queued separately.
    this.queue = new IdentityHashMap<>();
  }

  /**
   * Запускаем отдельную нить для беспрепятственной обработки очереди flush ().
   * Разрешено вызывать, только если не работает.
   * Ничего не делает в ином случае.
   */
  public void start() {
    synchronized (this) {
      // Any nonzero value means a thread is already running, so a second call never starts a
      // second loop.
      if (this.running != 0) { return; }
      this.running = 1;
      this.thread = new Thread(this::mainLoop);
      this.thread.start();
    }
  }

  /**
   * Прекращает работу потока (mainLoop).
   * Не делает ничего, если он не работает.
   */
  public void stop() {
    synchronized (this) {
      if (this.running == 0) { return; }
      this.running = 0;
      // Wakes the loop if it waits on an empty queue; the interrupt then makes wait() throw
      // InterruptedException so mainLoop exits.
      this.notifyAll();
      this.thread.interrupt();
      // The old thread may still be finishing a flush; only the next interrupt check or wait ends
      // it, and mainLoop then leaves the fields to any loop started since.
      this.thread = null;
    }
  }

  /**
   * Ждет, пока поток сброса не перейдет в простой.
   * @return Количество мс ожидания (0, если объект уже простаивал).
   */
  @UnixMillis
  public long waitForIdle() throws CancellationException {
    // Fast path without a lock; if the flag turns true right after this read, the caller still
    // gets 0.
    if (!this.working.get()) { return 0; }
    synchronized (this.working) {
      long startTime = System.currentTimeMillis();
      while (this.working.get()) {
        try {
          // The timed wait rechecks the flag every second, so a missed notifyAll delays the return
          // by one second at most instead of blocking forever.
          this.working.wait(1000);
        } catch (InterruptedException e) {
          // An interrupt while waiting is rethrown as an unchecked error, so the caller's
          // interrupt is not swallowed.
          throw ErrorTools.smartWrap(e);
        }
      }
      return System.currentTimeMillis() - startTime;
    }
  }

  /**
   * Занят ли поток сброса обработкой очереди.
   * @return Работает ли.
   */
  public boolean working() {
    return this.working.get();
  }

  /**
   * Текущий размер очереди.
   * @return Размер очереди.
   */
  public int queueSize() {
    synchronized (this) { return this.queue.size(); }
  }

  /**
   * Метрика: наибольший размер очереди после resetCounters().
   * @return Наибольший размер очереди после resetCounters().
   */
  public int maxQueueSize() { return this.maxQueueSize; }

  /**
   * Метрика: Время, потраченное на flush.
   * @return Время, проведенное в flush.
   */
  public Duration totalFlushTime() { return Duration.ofMillis(this.totalFlushTime.get()); }

  /**
   * Метрика: Время, потраченное на сон.
   * @return Время, проведенное во сне.
   */
  public Duration totalSleepTime() { return Duration.ofMillis(this.totalSleepTime.get()); }

  /**
   * Метрика: время простоя.
   * @return Время простоя.
   */
  public Duration totalIdleTime() { return Duration.ofMillis(this.totalIdleTime.get()); }

  /**
   * Метрика: Количество flush(), выполненных с момента последней инициализации.
   * @return Общее количество сделанных flush().
   */
  public long totalFlushCount() {
    return this.totalFlushCount.get();
  }

  /**
   * Сброс счетчиков.
   * Фактически счетчики обнуляются при следующем проходе основного цикла.
   */
  public void resetCounters() {
    // Only sets a marker; the loop thread zeroes the counters at the start of its next pass, so
    // the counters are not zeroed concurrently with its updates.
    this.resetCountersLastTime = 0;
  }

  /**
   * Просит сбросить объект. Не тратить много времени!
   * @return false, если объект уже стоит в очереди.
   */
  @Fast(100)
  @Override
  public boolean claimFlush(IFlushSupported obj) {
    synchronized (this) {
      // put returns the previous value, so a non-null result means the object was already queued
      // and is not queued twice.
      if (null != this.queue.put(obj, obj)) { return false; }
      // Submitting work starts the loop on demand, so start() is optional and a stopped flusher
      // restarts on the next request.
      if (0 == this.running) {
        this.running = 1;
        this.thread = new Thread(this::mainLoop);
        this.thread.start();
      }
      // One waiter is enough because only the loop thread waits on this monitor.
      this.notify();
      return true;
    }
  }

  /**
   * Основной цикл потока сброса.
   */
  protected void mainLoop() {
    try {
      this.mainLoopInternal();
    } catch (InterruptedException ex) {
      // Only an interrupt ends the loop normally.
    } finally {
      // An error that ends the thread also resets the state, so claimFlush starts a new thread; a
      // loop that claimFlush started after stop() keeps its own state.
      synchronized (this) {
        if (this.thread == null || this.thread == Thread.currentThread()) {
          this.thread = null;
          this.running = 0;
          this.working.set(false);
        }
      }
    }
  }

  /**
   * Внутренний основной цикл сброса.
   */
  protected void mainLoopInternal() throws InterruptedException {
    List<IFlushSupported> ripe = new ArrayList<>();
    IdentityHashMap<IFlushSupported, IFlushSupported> snap;
    while (true) {
      long startIdleTime = 0;

      // 1. START SYNC PART. Get "snap" shot.
      synchronized (this) {
        // A loop rather than an if, so a wakeup with nothing queued goes back to waiting.
        while (0 == this.queue.size()) {
          synchronized (this.working) {
            //// idle: nothing to flush
            this.working.set(false);
            this.working.notifyAll();
          }
          // Marks the start of idle time; it is added to totalIdleTime once work arrives.
          startIdleTime = System.currentTimeMillis();
          // sleep until notified
          this.wait();
        }
        synchronized (this.working) {
          /// started working
          this.working.set(true);
          this.working.notifyAll();
        }
        //// Shift flush requests
        snap = this.queue;
        // Swaps in a fresh map so claimFlush can keep queuing while the snapshot is processed
        // outside the lock.
        this.queue = new IdentityHashMap<>(snap.size());
      }
      long startTime = System.currentTimeMillis();
      //// 2. Reset counters statistics
      if (0 == this.resetCountersLastTime) { this.initCounters(startTime); }
      if (snap.size() > this.maxQueueSize) { this.maxQueueSize = snap.size(); }
      if (0 != startIdleTime) { this.totalIdleTime.addAndGet(startTime - startIdleTime); }
      //// 3. Select objects whose flush period has elapsed
      ripe.clear();
      for (IFlushSupported obj : snap.values()) {
        long lastFlushTime = obj.lastFlushTime();
        long elapsed = startTime - lastFlushTime;
        // Objects flushed too recently are re-queued and retried next pass; with a 50 ms period,
        // an object flushed 30 ms ago waits.
        if (elapsed > this.flushPeriod) {
          ripe.add(obj);
        } else {
          //// put object back in queue
          synchronized (this) { this.queue.put(obj, obj); }
        }
      }
      //// 4. Save
      int taken = 0;
      try {
        for (IFlushSupported obj : ripe) {
          try {
            obj.flush();
          } catch (CancellationException e) {
            // An interrupted flush ends the loop as stop() asks.
            throw e;
          } catch (RuntimeException e) {
            // Another failing object is reported as an uncaught error would be, and the loop goes
            // on.
            Thread self = Thread.currentThread();
            self.getUncaughtExceptionHandler().uncaughtException(self, e);
          }
          taken++;
          // Interrupt status is checked after each flush, so stop() takes effect between objects
          // rather than in the middle of one.
          if (Thread.interrupted()) { throw new InterruptedException(); }
        }
      } finally {
        // Objects not reached when the loop ends go back to the queue, for a loop started since or
        // later.
        synchronized (this) {
          for (IFlushSupported obj : ripe.subList(taken, ripe.size())) { this.queue.put(obj, obj); }
          this.notify();
        }
      }
      this.totalFlushCount.addAndGet(ripe.size());
      ripe.clear();
      //// 5. Sleep for the rest of the period
      long endTime = System.currentTimeMillis();
      long flushTime = endTime - startTime;
      this.totalFlushTime.addAndGet(flushTime);
      // Example: period 50 ms and flushing takes 20 ms gives a 30 ms sleep; if flushing takes 50
      // ms or more, the next pass starts at once.
      long sleep = this.flushPeriod - flushTime;
      if (sleep > 0) {
        this.totalSleepTime.addAndGet(sleep);
        Thread.sleep(sleep);
      }
    }
  }

  /**
   * Метод для инициализации счетчиков.
   * @param time Текущее время для сброса.
   */
  protected void initCounters(long time) {
    // A nonzero time clears the reset marker; a currentTimeMillis value is never 0 in practice.
    this.resetCountersLastTime = time;
    this.totalSleepTime.set(0);
    this.totalFlushTime.set(0);
    this.totalFlushCount.set(0);
    this.totalIdleTime.set(0);
    this.maxQueueSize = 0;
  }

  @Override
  public void close() {
    this.stop();
  }
}
