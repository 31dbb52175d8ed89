package com.e1c.core.log;

import com.e1c.base.BytesSegment;
import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.concurrent.IReadWriteLock;
import com.e1c.base.exception.FileNotFoundException;
import com.e1c.base.exception.IllegalFormatException;
import com.e1c.base.io.IAsyncFlusher;
import com.e1c.base.io.IFlushSupported;
import com.e1c.base.log.ITipLogger;
import com.e1c.base.log.PeriodOfDay;
import com.e1c.base.text.IStrEncoder;
import com.e1c.base.time.Duration;
import com.e1c.base.time.IDateTime;
import com.e1c.core.MayClose;
import com.e1c.core.collection.En;
import com.e1c.core.collection.LineList;
import com.e1c.core.concurrent.ReadWriteLocker;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.io.ByteArrayOutputStreamEx;
import com.e1c.core.io.Fn;
import com.e1c.core.io.Fs;
import com.e1c.core.io.Io;
import com.e1c.core.io.ThrottlingCalls;
import com.e1c.core.text.Str;
import com.e1c.core.text.StrEncoderUtf8;
import com.e1c.core.time.DateFormatters;
import com.e1c.core.time.DateTime;
import com.e1c.meta.Dto;
import com.e1c.meta.Fast;
import com.e1c.meta.IsFactory;
import com.e1c.meta.Nullable;
import com.e1c.meta.ReturnNull;
import com.e1c.meta.Threadsafe;
import com.e1c.meta.UnixMillis;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

/**
 * Хранилище технологического журнала.
 *
 * <p>
 * Записи добавляются в конец файла *.log, а их время и позиции - в индексный файл *.idx.
 * Файлы ротируются согласно политике ротации.
 * </p>
 */
@Threadsafe
public class TipLogger implements ITipLogger, Closeable {

    /* Fields not synchronized by 'rwlock' */

    protected final String logFolderPath;
    protected final IReadWriteLock rwLocker = new ReadWriteLocker();
    /* end-of-fields */

    protected final LogWriteBuffers recordBuffers;
    protected final LogWriter writer;
    protected final LogWriter reader;

    protected volatile IDateTime lastDateTime = null;
    protected volatile IDateTime beginOfPeriod = null;
    protected long lastCommittedPos = 0;
    protected volatile long lastFlushTime = 0;
    protected volatile LogFiles openedLogFiles = null;

    protected final IStrEncoder encoder;
    protected final IDateTimeProvider timeProvider;
    protected final IFileRotationPolicy fileRotation;

    protected final int recordsPerSecond = 80000;

    protected final int maxSolidGroup = 8192;

    protected final IAsyncFlusher flusher;

    /**
     * Создает логгер, сохраняющий записи в указанной папке в кодировке утф-8 и
     * использующий таймер на основе системных часов.
     *
     * @param logFolderPath Путь к папке с файлами логов.
     */
    public TipLogger(String logFolderPath){
        this(logFolderPath, new DateTimeProvider(), null);
    }

    /**
     * Создает логгер, сохраняющий записи в указанной папке в кодировке утф-8 и использующий
     * таймер на основе системных часов.
     *
     * @param logFolderPath Путь к папке с файлами логов.
     * @param flusher Фоновый сброшик файлов журналов.
     */
    @Fast
    public TipLogger(String logFolderPath, IAsyncFlusher flusher){
        this(logFolderPath, new DateTimeProvider(), flusher);
    }

    /**
     * Создает логгер, сохраняющий записи в указанной папке в кодировке утф-8.
     *
     * @param logFolderPath Путь к папке с файлами логов.
     * @param timeProvider Интерфейс, возвращающий текущее время.
     */
    @Fast
    public TipLogger(String logFolderPath, IDateTimeProvider timeProvider){
        this(logFolderPath, timeProvider, null);
    }

    /**
     * Создает логгер, сохраняющий записи в указанной папке в кодировке утф-8.
     *
     * @param logFolderPath Путь к папке с файлами логов.
     * @param timeProvider Интерфейс, возвращающий текущее время.
     * @param flusher Фоновый сброшик файлов журналов.
     */
    @Fast
    public TipLogger(String logFolderPath, IDateTimeProvider timeProvider, IAsyncFlusher flusher){
        this(logFolderPath, timeProvider, new DayFileRotationPolicy(PeriodOfDay.H24, "eventLog_", ""), new StrEncoderUtf8(), flusher);
    }

    /**
     * Создает логгер, сохраняющий записи в указанной папке с указанной кодировкой.
     *
     * @param logFolderPath Путь к папке с файлами логов.
     * @param timeProvider Интерфейс, возвращающий текущее время.
     * @param flusher Фоновый сброшик файлов журналов.
     * @param encoding Кодировка для хранения данных в текстовом виде.
     * @param fileRotation Описание периода ротации файлов.
     */
    @Fast
    public TipLogger(String logFolderPath, IDateTimeProvider timeProvider, IFileRotationPolicy fileRotation, IStrEncoder encoding, @Nullable IAsyncFlusher flusher){
        if(flusher == null){
            flusher = new AsyncFlusherStub();
        }

        this.flusher = flusher;
        this.logFolderPath = Objects.requireNonNull(logFolderPath);
        this.fileRotation = Objects.requireNonNull(fileRotation);
        this.encoder = Objects.requireNonNull(encoding);
        this.timeProvider = Objects.requireNonNull(timeProvider);

        recordBuffers = new LogWriteBuffers();
        writer = new LogWriter();
        reader = writer;
    }

    public String currentLogFilePath() {
        rwLocker.readLock().lock();
        try{
            if(openedLogFiles != null){
                return openedLogFiles.logFilePath;
            }
            
            var tplName = fileRotation.makeFileName(timeProvider.currentTime());
            return makeLogFilePath(tplName);
        }finally{
            rwLocker.readLock().unlock();
        }
    }

    /**
     * Записывает в хранилище запись.
     *
     * @param rec Строковое представление записи.
     * @return Время записи.
     */
    public IDateTime writeRecord(String rec){
        return writeRecordsGroup(Collections.singletonList(rec));
    }

    /**
     * Записывает в хранилище список записей.
     *
     * @param recs список записей.
     * @return Результат записи.
     */
    public WriteResult writeRecords(Iterable<String> recs){
        Iterator<String> it = recs.iterator();
        try {
            return writeRecords(En.fromIter(it), recordsPerSecond);
        }finally {
            MayClose.closeOne(it);
        }
    }

    /**
     * Записывает в хранилище список записей.
     *
     * @param recs список записей.
     * @return Результат записи.
     */
    public WriteResult writeRecords(Enumeration<String> recs){
        return writeRecords(recs, recordsPerSecond);
    }

    /**
     * Записывает в хранилище список записей.
     * <p>
     * Реализация может ограничивать скорость записи.
     * </p>
     *
     * @param recs список записей.
     * @param recsPerSecond Максимально возможное количество записей в одну секунду.
     * @return Результат записи.
     */
    public WriteResult writeRecords(Enumeration<String> recs, int recsPerSecond){
        List<String> block = new ArrayList<String>(32);
        int blockSize = 0;

        IDateTime dtStart = null;
        IDateTime dtEnd = null;

        // With recsPerSecond of 0 or below no throttling is applied and no wait time is added.
        IntSupplier throttle = ()->{return 0;};
        if(recsPerSecond > 0){
            ThrottlingCalls throttling = new ThrottlingCalls(recsPerSecond);
            throttle = throttling::throttleNextCall;
        }

        long totalWaitMillis = 0;
        long totalRecords = 0;
        for(;recs.hasMoreElements();){
            String next = recs.nextElement();

            ///////////////////////////////////////////////
            // Throttle
            totalWaitMillis += throttle.getAsInt();

            block.add(next);
            blockSize += next.length();
            totalRecords++;

            // maxSolidGroup is compared with the total string length in characters, not a record
            // count; a block is written once it passes 8192 characters, and the remainder after
            // the loop is written below.
            if(blockSize > maxSolidGroup){
                dtEnd = writeRecordsGroup(block);

                // The start time is the timestamp of the first written group; both stay null if
                // the enumeration was empty.
                if(dtStart == null){
                    dtStart = dtEnd;
                }

                block.clear();
                blockSize = 0;
            }
        }
        // The size of the block, not its text length, so a block of empty records is written too.
        if(block.size() > 0) {
            dtEnd = writeRecordsGroup(block);
            if(dtStart == null){
                dtStart = dtEnd;
            }
        }

        WriteResult result = new WriteResult();
        result.startTime = dtStart;
        result.endTime = dtEnd;
        result.countRecords = totalRecords;
        result.throttleWaitTime = Duration.ofMillis(totalWaitMillis) ;
        return result;
    }

    /**
     * Возвращает количество не сброшенных записей.
     *
     * @return количество не сброшенных записей.
     */
    public int countUncommittedRecords(){
        rwLocker.readLock().lock();
        try{
            if(openedLogFiles == null){return 0;}
            return countUncommittedRecords_noSync();
        }finally{
            rwLocker.readLock().unlock();
        }
    }

    /**
     * Применяет все изменения к хранилищу.
     *
     * @return Значение попадание, если были несброшенные данные и выполнен сброс.
     */
    @Override
    public boolean flush(){
        rwLocker.readLock().lock();
        try{
            if(openedLogFiles == null){return false;}

            // Checked under the read lock so that the common nothing-to-flush case never takes the
            // write lock.
            if(recordBuffers.size() == 0 && countUncommittedRecords_noSync() == 0){return false;}
        }finally{
            rwLocker.readLock().unlock();
        }

        ///////////////////////////////////////////////
        // Take write lock and flush
        rwLocker.writeLock().lock();
        try{
            flush_noSync();
        }finally{
            rwLocker.writeLock().unlock();
        }
        return true;
    }

    /**
     * Создает лениво перечислитель совпадающих записей из логов.
     *
     * @param fromInclusive То время с которого записи попадут в выборку.
     * @param toExclusive То время до которого записи НЕ попадут в выборку.
     * @return Перечислитель записей из хранилища.
     */
    public CloseableEnumeration<Record> readLazy(IDateTime fromInclusive, IDateTime toExclusive){
        return new RecordsEnumeration(this, fromInclusive, toExclusive);
    }

    /**
     * Перечисление файлов из журнала, которые покрывают исследуемый диапазон.
     */
    public Enumeration<LogFilesAtPoint> listRequiredFiles(IDateTime fromInclusive, IDateTime toInclusive){
        var names = fileRotation.fileNamesInRange(fromInclusive, toInclusive);
        return En.map(names, (NameAndTime name)->{
            LogFilesAtPoint files = new LogFilesAtPoint();
            files.timePoint = name.time;
            files.filePaths = new String[] { makeLogFilePath(name.name), makeIdxFilePath(name.name)};
            return files;
        });
    }

    @Override
    public LineList<Record> readToList(IDateTime fromInclusive, IDateTime toExclusive){
        return readToList(fromInclusive, toExclusive, Integer.MAX_VALUE);
    }

    /**
     * Итерация по фильтрованным данным.
     *
     * @param fromInclusive То время с которого попадают записи.
     * @param toExclusive То время до которого НЕ попадают записи.
     * @param maxCount Количество записей которое ограничивает результат; записи с тем же временем,
     *  что и последняя, тоже попадают в результат.
     * @param next Обработчик, вызываемый для каждой записи.
     */
    public void forEach(IDateTime fromInclusive, IDateTime toExclusive, int maxCount, Consumer<Record> next){
        // Провека на консистентность
        if(maxCount < 0){throw new IllegalArgumentException();}
        // Nothing is read for a limit of 0.
        if(maxCount == 0){return ;}

        long prevPoint = Long.MIN_VALUE;
        try(var en = new RecordsEnumeration(this, fromInclusive, toExclusive)){
            for(;en.hasMoreElements();){
                var rec = en.nextElement();

                long curPoint = rec.time.toEpochMilli();
                // After maxCount records, only records with exactly the same millisecond as the
                // last one accepted are still passed on, so equal-time records are not split
                // across calls.
                if(maxCount > 0){

                }else if(curPoint != prevPoint){break;}
                prevPoint = curPoint;
                maxCount--;

                next.accept(rec);
            }
        }
    }

    /**
     * Загружает в память записи из потока сразу, с ограничением количества
     * максимально возможных записей.
     *
     * @param fromInclusive С какого времени попадет запись в результат.
     * @param toExclusive До какого времени (НЕ включительно) попадет записи в результат.
     * @param maxCount Ограниечение количества выбираемых записей, если больше 0.
     * @return Листинг с записями.
     */
    @Override
    public LineList<Record> readToList(IDateTime fromInclusive, IDateTime toExclusive, int maxCount){
        LineList<Record> list = new LineList<Record>(256);
        forEach(fromInclusive, toExclusive, maxCount, list::add);
        return list;
    }

    /**
     * Возвращает время последней записи текущего файла.
     *
     * @return Время последней записи в хранилище или null если записей нет.
     */
    @ReturnNull
    public IDateTime lastRecordDateTime(){
        // Fast path without locking; lastDateTime is volatile and is cleared only by close.
        var time = lastDateTime;
        if(time != null){
            return time;
        }

        // The write lock is needed because opening the file sets beginOfPeriod and lastDateTime
        // from the last valid index entry.
        rwLocker.writeLock().lock();
        try{
            openFileIfNot_noSync(timeProvider.currentTime());
        }finally{
            rwLocker.writeLock().unlock();
        }

        return this.lastDateTime;
    }

    /**
     * Возвращает количество записей с указанной даты до текущей.
     *
     * @param point Момент времени с которого поиск.
     * @return Количество записей с указанной даты до текущей.
     */
    public long countRecordsSince(IDateTime point){
        long totalCount = 0;
        var now = timeProvider.currentTime();

        // Walks one rotation period at a time from point up to the current time, skipping periods
        // whose files are missing or hold no record at or after the searched time.
        for(var next = point;next.compareTo(now) < 0;next = fileRotation.nextRotatedFileTime(next)){
            var results = searchInternal(next);
            if(results == null || results.foundRecord == null){continue;}

            long startPos = results.foundRecordPos;
            // The found entry and the last entry are both counted, hence one entry size is added
            // before dividing.
            long endPos = results.lastRecordPos + writer.recordInfoSize();

            long countInFile = (endPos - startPos) / writer.recordInfoSize();
            totalCount += countInFile;
        }

        return totalCount;
    }

    /**
     * Проверяет, есть ли записи начиная с указанного времени.
     * Возвращает попадние если записи есть.
     *
     * @param point Момент времени с которого поиск.
     * @return Попадание если записи присутствуют в хранилище.
     */
    public boolean hasRecordsSince(IDateTime point){
        // Пробуем найти последнюю в текущем файле
        var last = lastRecordDateTime();
        // When the current file has records, point is compared with the newest record only.
        if(last != null){
            return (point.compareTo(last) <= 0);
        }

        // Перебираем файлы
        var now = timeProvider.currentTime();
        for(var next = point;next.compareTo(now) < 0;next = fileRotation.nextRotatedFileTime(next)){
            IdxLogFileInfo info = getFileInfo(next);
            if(info == null || info.lastRecord == null){continue;}

            var begin = fileRotation.beginOfPeriod(next);
            // Stored times are relative to the start of that file's period, so they are restored
            // against that period rather than the current beginOfPeriod.
            var lastTime = toRestoredTime(begin, info.lastRecord.time);
            if(point.compareTo(lastTime) <= 0){
                return true;
            }
        }

        return false;
    }

    /**
     * Сбрасывает все данные на диск и закрывает логгер.
     * Реализация объекта становится непригодным к использованию с момента вызова этого метода.
     */
    @Override
    public void close() {
        List<Exception> errors = new ArrayList<Exception>();

        rwLocker.writeLock().lock();
        try{
            // Flush errors are collected so the files are still closed; all errors are thrown
            // together after the lock is released.
            if(this.openedLogFiles != null){
                try {
                    flush_noSync();
                } catch (Exception e) {
                    errors.add(e);
                }
                this.openedLogFiles.close();
                this.openedLogFiles = null;
            }
            this.lastDateTime = null;
            this.beginOfPeriod = null;

            this.recordBuffers.clear();
        }catch (Exception e) {
            errors.add(e);
        } finally {
            rwLocker.writeLock().unlock();
        }

        if(errors.size()> 0){ErrorTools.throwGroup(errors);}
    }

    /**
     * Добавляет записи в конец файла журнала.
     *
     * @param group Строковые представления записей.
     * @return Время общее для всех записей в блоке.
     */
    protected IDateTime writeRecordsGroup(List<String> group) {
        IDateTime dateTime;

        rwLocker.writeLock().lock();
        try{
            // The time is taken under the lock, so index entries are appended in time order.
            dateTime = timeProvider.currentTime();

            // Rotation must come before opening, so that after a day change the old files are
            // flushed and closed and openFileIfNot_noSync opens the file for the new period.
            rotateFile_noSync(dateTime);
            openFileIfNot_noSync(dateTime);

            // Leftover buffered bytes are written first so that logStartPos below is the true end
            // of the log file.
            if(recordBuffers.size() > 0){writeBuffersToFiles_noSync();}

            // Log positions in new index entries are computed as this start position plus the
            // offset inside the log buffer, so nothing may be written to the log between here and
            // writeBuffersToFiles_noSync.
            long logStartPos = this.openedLogFiles.logPosition();
            long idxCurrentPos = this.openedLogFiles.idxPosition();

            // Forces an fsync once more than maxSolidGroup (8192) index entries have been written
            // since the last commit.
            if(this.lastCommittedPos < idxCurrentPos
                            && //
                            countUncommittedRecords_noSync(idxCurrentPos) > maxSolidGroup){
                flush_noSync();
            }

            try{
                // Every record in the group gets the same timestamp, taken once under the lock;
                // the time is relative to beginOfPeriod, which openFileIfNot_noSync has just set.
                int curTime = toRelativeTime(dateTime);

                for(var log : group){
                    BytesSegment record = encoder.strEncode(log);
                    writer.writeRecordToBuffers(recordBuffers, logStartPos, record, curTime);
                }

                writeBuffersToFiles_noSync();

                // Only set after the buffers reach the files, so lastRecordDateTime never reports
                // a group that was not written.
                lastDateTime = dateTime;
                flusher.claimFlush(this);
            }catch (Throwable t0) {
                try{
                    close();
                }catch (Throwable t) {
                    t0.addSuppressed(t);
                }

                throw t0;
            }
        }finally{
            rwLocker.writeLock().unlock();
        }
        return dateTime;
    }

    /**
     * Возвращает целое количество мили секунд от начала периода до переданного значения.
     *
     * @param currentTime Текущее время, которое будет преобразовано.
     * @return Целое количество мили секунд от начала периода до переданного значения.
     */
    protected final int toRelativeTime(IDateTime currentTime){
        return toRelativeTime(this.beginOfPeriod, currentTime);
    }

    /**
     * Возвращает целое количество мили секунд от начала периода до переданного значения.
     * @param beginOfPeriod Время начала периода.
     * @param currentTime Текущее время, которое будет преобразовано.
     * @return Целое количество мили секунд от начала периода до переданного значения.
     */
    protected int toRelativeTime(IDateTime beginOfPeriod, IDateTime currentTime){
        // Relative times are stored as int milliseconds; Math.toIntExact throws if the gap exceeds
        // about 24.8 days, which a 24-hour rotation period stays well under (86 400 000 ms at
        // most).
        return Math.toIntExact(currentTime.toEpochMilli() - beginOfPeriod.toEpochMilli());
    }

    /**
     * Возвращает дату и время из сохраненного формата.
     *
     * @param beginOfPeriod Время начала периода.
     * @param relativeTime Закодированное время.
     * @return Время
     */
    protected IDateTime toRestoredTime(IDateTime beginOfPeriod, int relativeTime){
        return DateTime.of(beginOfPeriod.toEpochMilli() + relativeTime);
    }

    /**
     * Возвращает момент времени по сохраненному формату.
     *
     * @param relativeTime Момент времени.
     * @return Время относительно начала текущего периода.
     */
    protected final IDateTime toRestoredTime(int relativeTime){
        return toRestoredTime(this.beginOfPeriod, relativeTime);
    }

    /**
     * Возвращает сведения об индексном файле периода, в который попадает указанное время.
     *
     * @param point Момент времени, по которому выбирается файл.
     * @return Сведения о файле или null, если файла нет.
     */
    protected IdxLogFileInfo getFileInfo(IDateTime point) {
        LogFiles log;
        try{
            log = this.openForRead(point);
        }catch (FileNotFoundException ignored){
            return null;
        }
        if(log == null){return null;}

        try {
            // A time point of 0 makes the search find the first entry of the file.
            return searchInternal(log, 0);
        } catch (Throwable t) {
            // Closes the files while keeping the original exception; the finally block then sees
            // them already closed.
            MayClose.closeOne(t, log);
            throw t;
        }finally{
            log.close();
        }
    }

    protected SearchResults searchInternal(IDateTime point){
        LogFiles log;
        try{
            log = openForRead(point);
        }catch (FileNotFoundException ignored){
            return null;
        }
        if(log == null){return null;}

        try {
            var begin = fileRotation.beginOfPeriod(point);
            return searchInternal(log, toRelativeTime(begin, point));
        } catch (Throwable t) {
            MayClose.closeOne(t, log);
            throw t;
        }finally{
            log.close();
        }
    }

    protected SearchResults searchInternal(LogFiles openedLog, int timePoint) {
        SearchResults results = new SearchResults();

        int secSize = writer.recordInfoSize();
        long fileSize = openedLog.idxLength();

        results.countRecords = fileSize / secSize;
        if((fileSize % secSize) != 0){ ///// Неполная последняя запись
            results.wrongFileSize = true;
            // Drops a partial trailing entry so the search only reads whole 17-byte entries.
            fileSize = (results.countRecords * secSize );///// Исключаем неполный остаток
        }

        // Если записей не существует
        if(fileSize == 0){
            return results;
        }

        // В файле одна запись
        if(fileSize == secSize){
            var leftSec = reader.readRecordInfo(openedLog, 0);

            results.firstRecord = leftSec;
            results.lastRecord = leftSec;
            results.lastRecordPos = 0;

            // Время выходит за запрошенный диапазон
            if(timePoint > leftSec.time){
                return results;
            }

            results.foundRecordPos = 0;
            results.foundRecord = leftSec;
            return results;
        }

        // to inclusive
        long lPos = 0; // - Меньше
        // Invariant for the loop below: the entry at lPos has time below timePoint and the entry
        // at rPos has time at or above it; the two checks that follow make this true before the
        // loop starts.
        long rPos = (fileSize - secSize); // - Больше или равно

        var leftSec = reader.readRecordInfo(openedLog, lPos);
        var rightSec = reader.readRecordInfo(openedLog, rPos);

        // Counts the two end reads plus the initial value of 1 from SearchResults.
        results.countSeeks = 3;
        // Copies are kept because leftSec and rightSec are reassigned during the search.
        results.firstRecord = leftSec.clone();
        results.lastRecord = rightSec.clone();
        results.lastRecordPos = rPos;

        if(rightSec.time < timePoint){
            return results;
        }

        if(timePoint <= leftSec.time){
            results.foundRecordPos = lPos;
            results.foundRecord = leftSec;
            return results;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////
        // Binary search

        for(;lPos < rPos;){
            // The midpoint is rounded down to a whole entry boundary; for example lPos 0 and rPos
            // 85 with 17-byte entries give (85/2/17)*17 = 34, so reads always start on an entry.
            long mPos = (lPos + ((rPos-lPos)/2/secSize) * secSize);
            // When lPos and rPos are adjacent entries the midpoint equals lPos, which ends the
            // search with rPos on the first entry whose time is not below timePoint.
            if(lPos == mPos){break;}

            results.countSeeks++;

            var medSec = reader.readRecordInfo(openedLog, mPos);
            if(timePoint <= medSec.time){
                rPos = mPos;
                rightSec = medSec;
            }else{
                lPos = mPos;
                leftSec = medSec;
            }
        }

        // compute result
        if(timePoint > rightSec.time){
            return results;
        }
        results.foundRecordPos = rPos;
        results.foundRecord = rightSec;
        return results;
    }

    /**
     * Закрывает файлы логгирования если наступил новый период ротации.
     *
     * @param currentTime Текущее время.
     * @return Попадание если файлы были закрыты.
     */
    protected boolean rotateFile_noSync(IDateTime currentTime){
        if(this.openedLogFiles == null){return false;}
        // The current period start is compared with the new time; only a later period makes the
        // files close.
        if(!fileRotation.shouldToChangeFile(this.beginOfPeriod, currentTime)){return false;}

        flush_noSync();

        openedLogFiles.close();
        openedLogFiles = null;

        return true;
    }

    /**
     * Возвращает количество не сброшенных записей.
     *
     * @return количество не сброшенных записей.
     */
    protected int countUncommittedRecords_noSync(){
        return countUncommittedRecords_noSync(this.openedLogFiles.idxPosition());
    }

    /**
     * Возвращает количество не сброшенных записей.
     *
     * @param idxCurrentPos Текущее позиция курсора в индекс файле.
     * @return количество не сброшенных записей.
     */
    protected int countUncommittedRecords_noSync(long idxCurrentPos){
        // Whole index entries appended since the last fsync; capped at Integer.MAX_VALUE.
        long v = ((idxCurrentPos - this.lastCommittedPos) / writer.recordInfoSize());
        if(v > Integer.MAX_VALUE){return Integer.MAX_VALUE;}
        return (int)v;
    }

    /**
     * Время последнего сброса журнальных файлов на диск.
     *
     * @return Время последнего сброса журнальных файлов на диск.
     *  0 - если еще не было сброса.
     */
    @UnixMillis
    @Override
    public long lastFlushTime(){
        return this.lastFlushTime;
    }

    /**
     * Сбрасывает буфер на диск.
     *
     * @return Значение попадание, если данные были сброшены, иначе ложь.
     */
    protected boolean flush_noSync(){
        if(this.openedLogFiles == null){return false;}

        // Buffered bytes are written to the files first so that the fsync covers them.
        if(this.recordBuffers.size() > 0){writeBuffersToFiles_noSync();}
        if(countUncommittedRecords_noSync() == 0){return false;}

        // lastCommittedPos only moves after both files have been synced.
        this.openedLogFiles.sync();

        lastFlushTime = System.currentTimeMillis();

        this.lastCommittedPos = this.openedLogFiles.idxPosition();
        return true;
    }

    protected void writeBuffersToFiles_noSync() {
        writer.writeBuffersToFiles(this.recordBuffers, this.openedLogFiles);
        this.recordBuffers.clear();
    }

    protected void openFileIfNot_noSync(IDateTime currentTime){
        if(this.openedLogFiles != null){ return; }

        // The log folder is created on first use.
        if(!Fs.folderExists(this.logFolderPath)){
            Fs.createPath(this.logFolderPath);
        }

        var log = openOrCreateForAppend(currentTime);
        RecordInfo lastPos = null;
        try {
            lastPos = writer.seekToAppend(log);
        } catch(RuntimeException e){
            MayClose.closeOne(e, log);
            throw ErrorTools.smartWrap(e);
        }

        this.beginOfPeriod = fileRotation.beginOfPeriod(currentTime);
        if(lastPos != null){
            this.lastDateTime = toRestoredTime(this.beginOfPeriod, lastPos.time);
        }

        // Everything up to the append position is treated as already committed.
        this.lastCommittedPos = log.idxPosition();
        this.openedLogFiles = log;
    }

    protected String makeIdxFilePath(String fileNameWithoutExt){
        return Fn.buildPath(this.logFolderPath, fileNameWithoutExt + ".idx");
    }

    protected String makeLogFilePath(String fileNameWithoutExt){
        return Fn.buildPath(this.logFolderPath, fileNameWithoutExt + ".log");
    }

    /**
     * Возвращает файл куда можно добавить новые записи.
     *
     * @return Файл куда можно добавить новые записи.
     */
    @IsFactory
    protected LogFiles openOrCreateForAppend(IDateTime date){
        var tplName = fileRotation.makeFileName(date);
        var logPath = makeLogFilePath(tplName);
        var idxPath = makeIdxFilePath(tplName);

        return openOrCreateForAppend(logPath, idxPath);
    }

    /**
     * Открывает файлы, существующие или создает если не существует.
     *
     * @param logPath Путь к логам.
     * @param idxPath Путь к индексу.
     * @return Пара открытых файлов.
     *
     * @precondition Файлы лога или индекса могут уже существовать на диске.
     */
    @IsFactory
    protected LogFiles openOrCreateForAppend(String logPath, String idxPath) {
        RandomAccessFile log;
        try {
            log = new RandomAccessFile(logPath, "rw");
        } catch (java.io.FileNotFoundException e) {
            throw ErrorTools.smartWrap(e);
        }

        RandomAccessFile idx;
        try {
            idx = new RandomAccessFile(idxPath, "rw");
        } catch (java.io.FileNotFoundException e) {
            // The log file opened just above is closed if the index cannot be opened.
            MayClose.closeOne(e, log);
            throw ErrorTools.smartWrap(e);
        }

        var file = new LogFiles(log, idx, logPath, idxPath);

        try {
            // Both streams start at the end of file; seekToAppend may later move them back to the
            // last valid entry.
            log.seek(log.length());
            idx.seek(idx.length());
        } catch (IOException e) {
            MayClose.closeOne(e, file);
            throw ErrorTools.smartWrap(e);
        }
        return file;
    }

    /**
     * Открывает файл для чтения.
     *
     * @param date Дата, по которой определяется какой файл нужно открыть.
     * @return Файл для чтения.
     */
    @IsFactory
    protected LogFiles openForRead(IDateTime date){
        var tplName = fileRotation.makeFileName(date);
        var logPath = makeLogFilePath(tplName);
        var idxPath = makeIdxFilePath(tplName);
        return openForRead(logPath, idxPath);
    }

    /**
     * Открывает файлы для чтения или выбрасывает исключение если они не существуют.
     *
     * @param logPath Путь к логам.
     * @param idxPath Путь к индексу.
     * @return Пара открытых файлов.
     *
     * @precondition Файлы лога и индекса должны уже существовать на диске.
     * @throws FileNotFoundException Если хотя бы один из файлов не был найден.
     */
    @IsFactory
    protected LogFiles openForRead(String logPath, String idxPath) {
        RandomAccessFile log;
        try {
            log = new RandomAccessFile(logPath, "r");
        } catch (java.io.FileNotFoundException e) {
            throw ErrorTools.smartWrap(e);
        }

        RandomAccessFile idx;
        try {
            idx = new RandomAccessFile(idxPath, "r");
        } catch (java.io.FileNotFoundException e) {
            // A missing index closes the already opened log file; both cases surface as the
            // wrapped FileNotFoundException the callers catch.
            MayClose.closeOne(e, log);
            throw ErrorTools.smartWrap(e);
        }
        return new LogFiles(log, idx, logPath, idxPath);
    }

    /**
     * Открытые файлы для доступа.
     */
    protected static class LogFiles implements Closeable{
        protected final RandomAccessFile log;
        protected final RandomAccessFile idx;
        protected final String logFilePath;
        protected final String idxFilePath;
        protected boolean closed = false;

        protected LogFiles(RandomAccessFile log, RandomAccessFile idx, String logPath, String idxPath){
            this.log = log;
            this.idx = idx;
            this.logFilePath = logPath;
            this.idxFilePath = idxPath;
        }

        public synchronized void sync(){
            if(closed){return;}
            try{
                // Log data is synced before the index, so a synced index entry never points past
                // synced log bytes.
                log.getFD().sync();
                idx.getFD().sync();
            }catch (IOException e) {
                throw ErrorTools.smartWrap(e);
            }
        }
        public long logPosition(){
            try {
                return log.getFilePointer();
            } catch (IOException e) {
                throw ErrorTools.smartWrap(e);
            }
        }
        public long idxPosition(){
            try {
                return idx.getFilePointer();
            } catch (IOException e) {
                throw ErrorTools.smartWrap(e);
            }
        }
        public void idxPosition(long newPosition){
            try {
                idx.seek(newPosition);
            } catch (IOException e) {
                throw ErrorTools.smartWrap(e);
            }
        }
        public void logPosition(long newPosition){
            try {
                log.seek(newPosition);
            } catch (IOException e) {
                throw ErrorTools.smartWrap(e);
            }
        }
        public long idxLength(){
            try {
                return idx.length();
            } catch (IOException e) {
                throw ErrorTools.smartWrap(e);
            }
        }
        public long logLength(){
            try {
                return log.length();
            } catch (IOException e) {
                throw ErrorTools.smartWrap(e);
            }
        }

        /**
         * Закрывает файлы.
         */
        @Override
        public synchronized void close() {
            // Repeated close calls do nothing.
            if(closed){return ;}
            closed = true;
            MayClose.closeItems(log, idx);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Nested classes

    protected class AsyncFlusherStub implements IAsyncFlusher{

        /**
         * Used when no flusher is given; flushing then only happens by size, on rotation, or on
         * explicit flush and close.
         */
        @Override
        public boolean claimFlush(IFlushSupported obj){return true;}

    }

    protected static final class DateTimeProvider implements IDateTimeProvider{
        @Override
        public IDateTime currentTime() {
            return DateTime.now();
        }
    }

    /**
     * Политика ротации файлов журнала по суткам.
     */
    protected static final class DayFileRotationPolicy implements IFileRotationPolicy{
        protected static final Supplier<DateFormat> dateFormatter = DateFormatters.get("yyyy_MM_dd");

        protected final PeriodOfDay periodOfDay;
        protected final String filePrefix;
        protected final String fileSuffix;

        public DayFileRotationPolicy(PeriodOfDay periodOfDay, String filePrefix, String fileSuffix){
            this.periodOfDay = Objects.requireNonNull(periodOfDay);
            this.filePrefix = Objects.requireNonNull(filePrefix);
            this.fileSuffix = Objects.requireNonNull(fileSuffix);
        }

        @Override
        public Enumeration<NameAndTime> fileNamesInRange(IDateTime fromInclusive, IDateTime toInclusive) {
            return new Enumeration<NameAndTime>(){
                IDateTime current = fromInclusive;

                @Override
                public boolean hasMoreElements() {
                    return current.compareTo(toInclusive) <= 0;
                }

                @Override
                public NameAndTime nextElement() {
                    if(!hasMoreElements()){throw new NoSuchElementException();}

                    NameAndTime result = new NameAndTime();
                    result.name = makeFileName(current);
                    result.time = current;

                    // Moves to the next period start, so names after the first belong to whole
                    // periods.
                    current = nextRotatedFileTime(current);
                    return result;
                }
            };
        }

        public String filePrefix(){
            return this.filePrefix;
        }

        public String fileSuffix(){
            return this.fileSuffix;
        }

        /**
         * Возвращает начало периода в который попадает время.
         *
         * @param dateTime Время.
         * @return Начало суток, в которые попадает время.
         */
        @Override
        public IDateTime beginOfPeriod(IDateTime dateTime) {
            return dateTime.getBeginOfDay();
        }

        /**
         * Возвращает имя файла, в который должна попасть запись.
         *
         * @param date Метка времени записи.
         * @return Имя файла в котором нужно делать запись.
         */
        @Override
        public String makeFileName(IDateTime date) {
            String dt = dateFormatter.get().format(new Date(date.toEpochMilli()));
            return Str.concat(filePrefix(), dt, fileSuffix());
        }

        @Override
        public boolean shouldToChangeFile(IDateTime prevRecord, IDateTime currentTime) {
            // Changes the file only when the new time falls in a later day than the previous
            // period start.
            return (beginOfPeriod(prevRecord).compareTo( //
                            beginOfPeriod(currentTime)) < 0);
        }

        /**
         * Возвращает время начала следующего файла ротации.
         *
         * @return Начало периода плюс длительность периода ротации.
         */
        @Override
        public IDateTime nextRotatedFileTime(IDateTime current) {
            // One hour more than the period also passes the 25-hour day of a clock change; the
            // start of the day it lands in is the start of the next day.
            return beginOfPeriod(beginOfPeriod(current).plusHours(periodOfDay.hours() + 1));
        }

    }

    @Dto
    protected static class SearchResults extends IdxLogFileInfo{
        public RecordInfo foundRecord = null;
        public long foundRecordPos = -1; // From beginning of indexing.
        public int countSeeks = 1;
    }

    @Dto
    protected static class IdxLogFileInfo{
        public RecordInfo firstRecord = null;
        public RecordInfo lastRecord = null;
        public long lastRecordPos = -1; // From beginning of indexing.
        long countRecords;
        boolean wrongFileSize = false;
    }

    protected static final class RecordInfo implements Cloneable {
        /**
         * Milliseconds from the beginning of the rotation period.
         */
        public int time;
        public long recordPos;
        public int recordSize;
        /**
         * Valid values are 0 and 1; written records have 1.
         */
        public byte state;

        @Override
        public RecordInfo clone(){
            var c = new RecordInfo();
            c.time = time;
            c.recordPos = recordPos;
            c.recordSize = recordSize;
            c.state = state;
            return c;
        }
    }

    protected static class LogWriter extends LogReader{
        /**
         * Appends the record and its index entry to the buffers only; logStartPos plus the buffer
         * offset gives the record's final position in the log file.
         */
        public void writeRecordToBuffers(LogWriteBuffers buffers, long logStartPos, BytesSegment record, int ticksOfDay) {
            DataOutputStream idxData = new DataOutputStream(buffers.idxBuf);
            DataOutputStream logData = new DataOutputStream(buffers.logBuf);

            int sizeBefore = buffers.logBuf.size();
            writeRecord(logData, record);

            RecordInfo pos = new RecordInfo();
            pos.time = ticksOfDay;
            pos.recordPos = logStartPos + sizeBefore;
            pos.recordSize = record.length;
            pos.state = 1;
            writeRecordPos(idxData, pos);
        }

        public void writeBuffersToFiles(LogWriteBuffers buffers, LogFiles files) {
            buffers.logBuf.rewriteTo(files.log);
            buffers.idxBuf.rewriteTo(files.idx);
        }

        public void writeRecordPos(DataOutput out, RecordInfo pos){
            // Every index entry is 17 bytes in this field order; recordInfoSize and readRecordInfo
            // must match it.
            try {/////////////////// 4 + 8 + 4  + 1 байта
                // see LogReader#recordInfoSize
                out.writeInt(pos.time);
                out.writeLong(pos.recordPos);
                out.writeInt(pos.recordSize);
                out.writeByte(pos.state);
            } catch (IOException e) {
                throw ErrorTools.smartWrap(e);
            }
        }

        public void writeRecord(DataOutput out, BytesSegment record){
            try {
                out.write(record.array, record.offset, record.length);

                // Delimiter for separating strings
                out.writeByte('\r');
                out.writeByte('\n');
            } catch (IOException e) {
                throw ErrorTools.smartWrap(e);
            }
        }
    }

    protected static class LogReader {
        public boolean isRecordInfoValid(RecordInfo rec){
            // Entries with a negative time, position or size, or an unknown state are rejected; an
            // empty record, as writeRecord("") writes it, has size 0.
            return rec.time >= 0 // relative time is not negative
                            && rec.recordPos >= 0 //
                            && rec.recordSize >= 0 // size is not negative
                            && (rec.state == 0 || rec.state == 1);
        }
        public RecordInfo readRecordInfo(LogFiles from, long fromIdxPos){
            from.idxPosition(fromIdxPos);
            return readRecordInfo(from.idx);
        }

        public RecordInfo readRecordInfo(DataInput in){
            try {
                RecordInfo out = new RecordInfo();
                out.time = in.readInt();
                out.recordPos = in.readLong();
                out.recordSize = in.readInt();
                out.state = in.readByte();
                return out;
            } catch (IOException e) {
                throw ErrorTools.smartWrap(e);
            }
        }

        public void readRecord(DataInput from, RecordInfo info, ByteArrayOutputStreamEx to){
            try {
                to.write(from, info.recordSize);

                // Delimiter for separating strings
                boolean r = from.readByte() != '\r';
                boolean n = from.readByte() != '\n';

                if(r || n){
                    throw new IllegalFormatException("New line symbols (\\r\\n) is not found after record.");
                }
            } catch (IOException e) {
                throw ErrorTools.smartWrap(e);
            }
        }

        public BytesSegment readRecord(LogReadBuffer from, RecordInfo temp){
            var result = new BytesSegment(from.buffer, from.start, temp.recordSize);

            // Moves past the body and its \r\n delimiter.
            int skip = (temp.recordSize + 2);

            from.start += skip;

            return result;
        }

        public void readRecords(LogFiles from, List<RecordInfo> group, ByteArrayOutputStreamEx to) {
            int countBytes = 0;
            long offset = group.get(0).recordPos;
            for(var r : group){
                // Records in a group must lie back to back in the log; a gap or overlap means the
                // index and log disagree.
                if(r.recordPos - offset != countBytes){
                    throw new IllegalFormatException("Invalid sequence of records in the index file. File: " + from.idxFilePath);
                }

                if(!isRecordInfoValid(r)){
                    throw new IllegalFormatException("Invalid format of the RecordInfo in the index file. File: " + from.idxFilePath);
                }

                countBytes += r.recordSize;
                countBytes += 2;
            }

            // The whole group is read from the log in one call, starting at the current log
            // position.
            to.write(from.log, countBytes);
        }

        public void seekAfterRecord(LogFiles files, RecordInfo pos) {
            files.logPosition(pos.recordPos + pos.recordSize + 2L);
        }

        public int recordInfoSize(){
            return 4 + 8 + 4 + 1;
        }

        /**
         * Переводит потоки записи на конец последней корректной записи.
         *
         * @return Последняя корректная запись индекса или null, если таких нет.
         */
        @ReturnNull
        public RecordInfo seekToAppend(LogFiles files) {
            long idxSize = files.idxLength();
            long lastPos = idxSize;

            // A partial trailing index entry (file length not a multiple of 17) is ignored; for
            // example 40 bytes give 2 whole entries and lastPos 34.
            if((idxSize%recordInfoSize()) > 0){///// Не целая запись
                lastPos = (idxSize/recordInfoSize())*recordInfoSize();
                idxSize = lastPos;
            }

            // Индекс пуст
            if(idxSize == 0){
                files.idxPosition(0);
                files.logPosition(0); // - Таже позиция
                return null;
            }

            RecordInfo pos;
            // Walks the index backwards one entry at a time and stops at the last entry whose
            // state is 1 and whose fields pass isRecordInfoValid; entries written after it are
            // treated as lost and will be overwritten by the next append.
            while((lastPos >= this.recordInfoSize())){
                lastPos -= this.recordInfoSize();

                files.idxPosition(lastPos);
                pos = this.readRecordInfo(files.idx);

                // Корректная запись
                if(pos.state != 1 || !isRecordInfoValid(pos)){
                    continue;
                }

                // Запись не будет перезаписана, если последующий ввод будет производиться после этой записи
                this.seekAfterRecord(files, pos);
                return pos;
            }

            ///////////////////////////////////
            // Не корректная последовательность записей в файле

            files.idxPosition(0);
            files.logPosition(0); // - Таже позиция
            return null;
        }
    }

    protected static class LogReadBuffer{
        public final byte[] buffer;
        public final int end;
        public int start;

        public LogReadBuffer(byte[] buffer, int start, int end){
            this.buffer = buffer;
            this.start = start;
            this.end = end;
        }
    }

    protected static class LogWriteBuffers{
        public final ByteArrayOutputStreamEx logBuf = new ByteArrayOutputStreamEx();
        public final ByteArrayOutputStreamEx idxBuf = new ByteArrayOutputStreamEx();

        public LogWriteBuffers(){
        }

        public void clear(){
            logBuf.reset();
            idxBuf.reset();
        }
        public int size(){return logBuf.size();}
    }

    protected static class IdxReadBuffer{
        protected byte[] buffer;
        protected DataInputStream data;
        protected final int recordInfoSize;
        protected long available;

        public IdxReadBuffer(int recordInfoSize, int bufferSize){
            this.recordInfoSize = recordInfoSize;

            // Rounds the buffer to a whole number of entries, one more than fits in bufferSize;
            // 2048 bytes give 121 entries of 17 bytes.
            int countRecords = (bufferSize + recordInfoSize) / recordInfoSize;
            buffer = new byte[recordInfoSize * countRecords];
            data = new DataInputStream(Io.emptyStream());
            available = 0;
        }

        public void reset(LogFiles log, long idxPosFrom, long idxPosTo) {
            // The range is inclusive of the entry at idxPosTo, hence one entry size is added.
            available = idxPosTo + recordInfoSize - idxPosFrom;
            log.idxPosition(idxPosFrom);
        }

        public int fill(LogFiles files){
            int nRead = buffer.length;
            if(nRead > available){
                nRead = (int) available;
                if(nRead == 0){return 0;}
            }

            try{
                nRead = files.idx.read(buffer, 0, nRead);
            }catch(IOException e){
                throw ErrorTools.smartWrap(e);
            }

            // A short read that splits an entry is treated as a format error.
            if((nRead%recordInfoSize) != 0){
                throw new IllegalFormatException("The index file size of log must be greater. File: " + files.idxFilePath);
            }

            data = new DataInputStream(new ByteArrayInputStream(buffer, 0, nRead));
            available -= nRead;
            return nRead;
        }

        protected boolean hasNext(){
            try {
                return (data.available() >= recordInfoSize);
            } catch (IOException e) {
                throw ErrorTools.smartWrap(e);
            }
        }

        public int readGroup(LogReader reader, List<RecordInfo> out, int logBufferCapacity){
            int count = 0;

            // Read index
            int countBytes = 0;
            for(RecordInfo pos = this.readNext(reader);pos != null;pos = this.readNext(reader)){
                count++;
                countBytes += pos.recordSize;
                out.add(pos);
                // A group ends once its record bodies reach the log buffer capacity, so the last
                // record may exceed it.
                if(countBytes >= logBufferCapacity){break;}
            }

            return count;
        }

        public RecordInfo readNext(LogReader reader){
            if(!this.hasNext()){return null;}
            return reader.readRecordInfo(this.data);
        }
    }

    protected static class EncodedRecord{
        /**
         * Milliseconds from begin time.
         */
        public @UnixMillis int time;
        public BytesSegment data;
    }

    protected static class BufferedReader{
        protected static final int LOG_BUFFER_CAPACITY = 4096;
        protected static final int IDX_BUFFER_CAPACITY = 2048;

        protected final IdxReadBuffer idxBuffer;
        protected final List<RecordInfo> group;
        protected int indexInGroup = 0;
        protected final ByteArrayOutputStreamEx logWriteBuffer;
        protected LogReadBuffer logReadBuffer;
        protected LogFiles log;
        protected final LogReader reader;

        public BufferedReader(LogReader reader){
            this.reader = reader;
            this.idxBuffer = new IdxReadBuffer(reader.recordInfoSize(), IDX_BUFFER_CAPACITY);
            this.logWriteBuffer = new ByteArrayOutputStreamEx(LOG_BUFFER_CAPACITY);
            this.logReadBuffer = new LogReadBuffer(new byte[0], 0, 0);
            this.group = new ArrayList<RecordInfo>();
        }

        public void setNewFile(LogFiles log, long idxPosFrom, long idxPosTo){
            this.log = log;
            this.idxBuffer.reset(log, idxPosFrom, idxPosTo);
            group.clear();
            indexInGroup = 0;

            if(idxBuffer.fill(log) > 0){
                idxBuffer.readGroup(reader, group, LOG_BUFFER_CAPACITY);
            }

            if(group.size() > 0){
                // The log is positioned at the first record of the group because readRecords reads
                // from the current log position.
                log.logPosition(group.get(0).recordPos);
                readRecordsOfGroup();
            }

        }

        protected void readRecordsOfGroup(){
            logWriteBuffer.reset();
            reader.readRecords(log, group, logWriteBuffer);
            this.logReadBuffer = new LogReadBuffer(logWriteBuffer.getBuffer(), 0, logWriteBuffer.size());
        }

        protected boolean fillBuffers(){
            group.clear();
            indexInGroup = 0;
            // The buffered index data is used first; only when it is exhausted is the next chunk
            // read from the index file.
            if(0 == idxBuffer.readGroup(reader, group, LOG_BUFFER_CAPACITY)){

                if(0 == idxBuffer.fill(log)){
                    return false;
                }

                // Still empty.
                if(0 == idxBuffer.readGroup(reader, group, LOG_BUFFER_CAPACITY)){
                    return false;
                }
            }
            readRecordsOfGroup();
            return true;
        }

        public EncodedRecord readNext(){
            // Returns null once the index range given to setNewFile is exhausted.
            if(indexInGroup >= group.size() && !fillBuffers()){return null;}

            var info = group.get(indexInGroup);
            var seg = reader.readRecord(logReadBuffer, info);
            indexInGroup++;

            var record = new EncodedRecord();
            record.data = seg;
            record.time = info.time;
            return record;
        }
    } // BufferedReader

    protected static class RecordsEnumeration implements CloseableEnumeration<Record>{
        protected final IDateTime from;
        protected final IDateTime to;

        protected IDateTime next;
        protected IDateTime beginOfPeriod;

        protected final BufferedReader bufferedReader;

        protected LogFiles currentLog;

        protected Record nextRecord;
        protected boolean nextFound;
        protected TipLogger logger;

        public RecordsEnumeration(TipLogger logger, IDateTime from, IDateTime to){
            this.logger = logger;
            this.from = from; //incl
            this.to = to; // excl
            this.next = from;

            bufferedReader = new BufferedReader(logger.reader);
            nextFound = false;
            nextRecord = null;
            currentLog = null;
        }

        @Override
        public synchronized boolean hasMoreElements() {
            try{
                return hasMoreElementsInternal();
            }catch(Throwable t){
                MayClose.closeOne(t, this);
                throw t;
            }
        }

        @Override
        public synchronized Record nextElement() {
            // The enumeration is closed before NoSuchElementException is thrown.
            if(!hasMoreElements()){throw MayClose.closeOne(new NoSuchElementException(), this);}
            nextFound = false;
            return nextRecord;
        }

        @Override
        public synchronized void close() {
            if(currentLog == null){return;}
            currentLog.close();
            currentLog = null;
        }

        /**
         * Ищет следующую запись в текущем файле или в следующих файлах, пропуская отсутствующие.
         * @return Попадание, если запись найдена.
         */
        protected final boolean hasMoreElementsInternal(){
            if(nextFound){return true;}

            var rec = bufferedReader.readNext();
            if(rec != null){
                this.nextRecord = decodeRecord(rec);
                // Records at or after the end time stop the enumeration in this file.
                if(this.nextRecord.time.compareTo(to) < 0){ ///// Попали в промежуток.
                    this.nextFound = true;
                    return true;
                }
            }

            if(this.currentLog != null){
                this.currentLog.close();
                this.currentLog = null;
                // After a file is used up, reading moves on to the next rotation period.
                this.next = logger.fileRotation.nextRotatedFileTime(next);
            }

            for(;;){
                if(this.currentLog == null){

                    if(next.compareTo(to) >= 0){///// Без попадания.
                        return false;
                    }

                    beginOfPeriod = logger.fileRotation.beginOfPeriod(next);
                    try{
                        // Files are opened by period start; a missing file skips to the next
                        // period.
                        currentLog = logger.openForRead(beginOfPeriod);
                    }catch (FileNotFoundException ignored){
                        // Логфайл отсутствует.
                        next = logger.fileRotation.nextRotatedFileTime(next);
                        continue;
                    }

                    SearchResults results;
                    try {
                        // The first file is searched from the requested start; later files start
                        // at their period start and so from their first entry.
                        results = logger.searchInternal(currentLog, logger.toRelativeTime(beginOfPeriod, next));
                    } catch (Throwable t) {
                        MayClose.closeOne(t, currentLog);
                        throw t;
                    }

                    if(results.foundRecord == null){
                        // В файле нет записей с нужного времени
                        currentLog.close();
                        currentLog = null;

                        next = logger.fileRotation.nextRotatedFileTime(next);
                        continue;
                    }

                    bufferedReader.setNewFile(currentLog,//
                                    results.foundRecordPos,//
                                    results.lastRecordPos);
                }// if curLog

                // Try read next from bufferedReader.
                rec = bufferedReader.readNext();
                if(rec != null){
                    this.nextRecord = decodeRecord(rec);
                    if(this.nextRecord.time.compareTo(to) < 0){
                        this.nextFound = true;
                        return true;
                    }
                }

                // A record at or after the end time, or an empty group, ends the whole
                // enumeration.
                currentLog.close();
                currentLog = null;
                return false;
            }
        }

        protected Record decodeRecord(EncodedRecord rec){
            Record result = new Record();
            result.text = logger.encoder.strDecode(rec.data);
            // Restored against the period of the file being read, not the logger's current period.
            result.time = logger.toRestoredTime(beginOfPeriod, rec.time);
            return result;
        }
    }
}
