/*
 * Exercises TipLogger, which appends text records to one log file per day with a binary index file
 * beside it, and reads them back by time range into lists or lazily. Time comes from an injected
 * provider driven by an AtomicLong. This lets each test fix the stamp of every record and move
 * across midnight. Cases cover the index entry layout, reopening an existing folder, reads
 * spanning two day files, two threads writing at once, and day rotation around daylight-saving
 * changes.
 */
package com.e1c.core.log;

import com.e1c.base.log.ITipLogger.Record;
import com.e1c.base.time.IDateTime;
import com.e1c.core.collection.LineList;
import com.e1c.core.time.DateTime;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.jupiter.api.Assertions.*;

class TipLoggerTest {

    /**
     * Converts wall-clock time in the JVM default zone to epoch milliseconds, so expected file
     * names and day boundaries follow that zone.
     */
    static long local(int y, int mo, int d, int h, int mi) {
        return LocalDateTime.of(y, mo, d, h, mi).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    void rotatingBinaryEventLog(@TempDir Path dir) throws IOException {
        long t = local(2024, 1, 2, 10, 0);
        AtomicLong clock = new AtomicLong(t);
        IDateTimeProvider time = () -> DateTime.of(clock.get());
        TipLogger log = new TipLogger(dir.toString(), time);
        log.writeRecord("hello");
        // The record is stored as its text followed by CRLF in a file named after the clock's day.
        assertEquals("hello\r\n", Files.readString(dir.resolve("eventLog_2024_01_02.log"), StandardCharsets.UTF_8));
        byte[] idx = Files.readAllBytes(dir.resolve("eventLog_2024_01_02.idx"));
        // The index entry is 17 bytes, an int, a long, an int and a byte: 4 + 8 + 4 + 1.
        assertEquals(17, idx.length);
        DataInputStream entry = new DataInputStream(new java.io.ByteArrayInputStream(idx));
        // 36,000,000 ms is 10 hours, which matches the 10:00 stamp measured from the start of the
        // day.
        assertEquals(36_000_000, entry.readInt());
        assertEquals(0L, entry.readLong());
        // 5 equals the byte length of hello without its CRLF; the long before it is 0 for this
        // first record.
        assertEquals(5, entry.readInt());
        assertEquals(1, entry.readByte());
        assertTrue(log.flush());
        // The first flush after a write returns true, and an immediate second one returns false.
        assertFalse(log.flush());
        List<Record> read = log.readToList(DateTime.of(t), DateTime.of(t + 1));
        assertEquals(1, read.size());
        assertEquals("hello", read.get(0).text);
        assertEquals(DateTime.of(t), read.get(0).time);
        log.close();
        TipLogger reopened = new TipLogger(dir.toString(), time);
        // A new logger on the same folder recovers the last record's time from the existing files.
        assertEquals(DateTime.of(t), reopened.lastRecordDateTime());
        clock.addAndGet(1000);
        assertEquals(3, reopened.writeRecords(List.of("a", "b", "c")).countRecords);
        reopened.close();
    }

    @Test
    void readsAcrossDaysAndRanges(@TempDir Path dir) {
        // Starting at 23:00 puts the later writes, two hours on, into the next day's file.
        AtomicLong clock = new AtomicLong(local(2024, 1, 2, 23, 0));
        TipLogger log = new TipLogger(dir.toString(), () -> DateTime.of(clock.get()));
        IDateTime first = log.writeRecord("day1");
        clock.set(local(2024, 1, 3, 1, 0));
        // An empty text is still stored and read back as a record.
        IDateTime second = log.writeRecord("");
        clock.addAndGet(60_000);
        log.writeRecord("day2");
        clock.addAndGet(60_000);
        assertTrue(log.currentLogFilePath().endsWith("eventLog_2024_01_03.log"));
        List<String> texts = new LineList<>();
        log.readToList(first, DateTime.of(clock.get())).forEach(r -> texts.add(r.text));
        assertEquals(List.of("day1", "", "day2"), texts);
        // The one-hour window from 23:00 ends before the 01:00 records, so only day1 comes back.
        assertEquals(List.of("day1"), textsOf(log.readToList(first, first.plusHours(1), 1)));
        // The count includes the record stamped exactly at second, plus day2.
        assertEquals(2, log.countRecordsSince(second));
        assertTrue(log.hasRecordsSince(second));
        // The clock moved a minute past the last write, so nothing is found from there.
        assertFalse(log.hasRecordsSince(DateTime.of(clock.get())));
        // The range from first to second spans two day files.
        assertEquals(2, LineList.copy(log.listRequiredFiles(first, second)).size());
        List<String> lazy = new LineList<>();
        try (var en = log.readLazy(second, DateTime.of(clock.get()))) {
            while (en.hasMoreElements()) lazy.add(en.nextElement().text);
        }
        assertEquals(List.of("", "day2"), lazy);
        log.close();
    }

    @Test
    void concurrentWritesKeepTimeOrder(@TempDir Path dir) throws InterruptedException {
        long t = local(2024, 1, 2, 10, 0);
        AtomicLong clock = new AtomicLong(t);
        // A one-element array lets the thread's lambda reach the logger that is assigned after the
        // thread is created.
        TipLogger[] log = new TipLogger[1];
        Thread other = new Thread(() -> log[0].writeRecord("second"));
        // The first writer takes its time, then lets another writer go ahead before it writes.
        log[0] = new TipLogger(dir.toString(), () -> {
            // Each provider call advances the clock by a second, so every stamp is distinct and
            // later than the one before.
            long now = clock.getAndAdd(1000);
            if (now == t) {
                other.start();
                try {
                    // The wait is bounded, so the first writer still goes on if the other thread
                    // cannot finish in time.
                    other.join(300);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return DateTime.of(now);
        });
        log[0].writeRecord("first");
        other.join();
        log[0].writeRecords(List.of(""));
        // Records come back in stamp order even though the second writer ran while the first was
        // still getting its time.
        assertEquals(List.of("first", "second", ""), textsOf(log[0].readToList(DateTime.of(t), DateTime.of(t + 5000))));
        log[0].close();
    }

    static List<String> textsOf(List<Record> records) {
        List<String> texts = new LineList<>();
        records.forEach(r -> texts.add(r.text));
        return texts;
    }

    @Test
    void dayRotationPassesClockChanges() {
        TimeZone saved = TimeZone.getDefault();
        // The default zone is switched to one with daylight-saving changes and restored in
        // finally, so other tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            var policy = new TipLogger.DayFileRotationPolicy(com.e1c.base.log.PeriodOfDay.H24, "p", "");
            long longDay = local(2024, 10, 27, 12, 0);
            // On the 25-hour day when clocks go back, the next rotation is still the following
            // local midnight.
            assertEquals(local(2024, 10, 28, 0, 0), policy.nextRotatedFileTime(DateTime.of(longDay)).toEpochMilli());
            long shortDay = local(2024, 3, 31, 12, 0);
            // On the 23-hour day when clocks go forward, the next rotation is also the following
            // local midnight.
            assertEquals(local(2024, 4, 1, 0, 0), policy.nextRotatedFileTime(DateTime.of(shortDay)).toEpochMilli());
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
