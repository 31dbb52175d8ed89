package com.e1c.core.log;

import com.e1c.base.funcs.Predicate;
import com.e1c.core.exception.ErrorTools;
import com.e1c.meta.ReturnNull;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 Методы для работы с классом
 {@link Logger}.
*/
public class LogTools {
	/**
	 Обычно логгер с пустым именем - корневой логгер.
	 */
	public static final Logger RootLogger = getLogger();
	
	static {
		// Runs when the class is first loaded, so touching any member of LogTools installs or
		// updates the console handler of the root logger.
		setDefaultConsoleHandler();
	}
	/**
	 Устанавливает новый форматировщик
	 для всех установленных обработчиков (handlers).
	 
	 @return массив установленных обработчиков без фильтрации.
	 */
	public static Handler [] setFormatter(Supplier<Formatter> formatter) {
		// Every handler is changed because the condition always passes; the returned array is the
		// same one that was processed.
		Handler [] hs = RootLogger.getHandlers();
		setFormatter(hs, formatter, h -> true);
		return hs;
	}
	/**
	 Устанавливает новый форматировщик
	 для всех обработчиков с форматировщиком
	 {@link SimpleFormatter}.
	 
	 @param formatter - поставщик форматировщика.
	 @return количество изменённых обработчиков.
	 */
	public static int setCustomFormatter(Supplier<Formatter> formatter) {
		Handler [] hs = RootLogger.getHandlers();
		return setFormatter(hs, formatter, LogTools::hasSimpleFormatter);
	}
	
	/**
	 Устанавливает новый форматировщик
	 для обработчиков, прошедших проверку.
	 @param condition - проверка необходимости установки
	        форматировщика.
	 @return количество установленных обработчиков по условию.
	 */
	public static int setFormatter(Handler [] handlers, Supplier<Formatter> formatter, Predicate<Handler> condition) {
		// Every handler gets its own formatter from a separate supplier call, so handlers never
		// share one formatter instance.
		int count = 0;
		for(Handler h : handlers) {
			try {
				if (condition.test(h)) {
					h.setFormatter(formatter.get());
					count++;
				}
			}
			catch(Exception e) {
				// The first failing handler stops the loop, so handlers after it keep their
				// previous formatter.
				throw ErrorTools.smartWrap(e);
			}
		}
		return count;
	}
	
	public static boolean hasSimpleFormatter(Handler h) {
		// A null handler counts as having no simple formatter.
		return (h != null) && (h.getFormatter() instanceof SimpleFormatter);
	}
	
	/**
	 Handler has default formatter.
	 */
	public static boolean isConsoleHandlerHasSimpleFormatter(Handler h) {
		return (h instanceof ConsoleHandler) && hasSimpleFormatter(h);
	}
	
	/**
	 Handler has custom formatter.
	 */
	public static boolean isConsoleHandlerHasCustomFormatter(Handler h) {
		// A console handler with a null formatter also counts as custom here.
		return (h instanceof ConsoleHandler) && !hasSimpleFormatter(h);
	}
	
	public static void setDefaultConsoleHandler() {
		setConsoleHandler(DefaultFormatter.Instance);
	}
	
	@ReturnNull
	public static ConsoleHandler getConsoleHandler() {
		Handler [] handlers = RootLogger.getHandlers();
		Handler handler = findHandler(handlers, h -> h instanceof ConsoleHandler);
		if (handler == null) {
			return null;
		}
		return (ConsoleHandler) handler;
	}
	
	/**
	 Если консольный обработчик не найден добавляет новый.
	 При этом устанавливает фабрику в качестве собственного
	 форматировщика.
	 
	 <p>
	 Если консольный обработчик существует меняет все найденные
	 консольные обработчики с дефолтными форматировщками
	 на новые установленным методом фабрики.
	 </p>
	 
	 @param factory - Фабрика для создания нового форматировщика.
	*/
	public static void setConsoleHandler(Supplier<Formatter> factory) {
		Handler [] handlers = RootLogger.getHandlers();
		// Step 1: replace default formatters on existing console handlers; if at least one is
		// replaced, no new handler is added.
		int nReplaced = setFormatter(handlers, factory, LogTools::isConsoleHandlerHasSimpleFormatter);
		if (nReplaced > 0) {
			return;
		}
		
		// Step 2: an existing console handler with a custom formatter is left alone, so calling
		// this method again never adds a duplicate console handler.
		Handler customConsole = findHandler(handlers, LogTools::isConsoleHandlerHasCustomFormatter);
		if (customConsole != null) { // console handler with custom formatter already exists
			return;
		}

		ConsoleHandler newConsole = new ConsoleHandler();
		try {
			newConsole.setFormatter(factory.get());
		}
		catch(Exception e){
			throw ErrorTools.smartWrap(e);
		}
		// Added only after the formatter has been set, so a failing factory leaves the root logger
		// unchanged.
		RootLogger.addHandler(newConsole);
	}
	
	/**
	 Сбрасывает все обработчики  (handlers).
	 При этом, сбрасывается всё, что было настроено ранее в файле логгирования.
	*/
	public static void reset() {
		LogManager.getLogManager().reset();
	}
	
	/**
	 Логгер с именем
	 {@link Class#getSimpleName()}.
	 */
	public static Logger getLogger(Class<?> c) {
		// Only the simple name is used, so classes with the same simple name in different packages
		// share one logger.
		return getLogger(c.getSimpleName());
	}
	
	/**
	 Логгер с именем.
	 */
	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}
	
	/**
	 Пустое имя логгера - корневой логгер.
	 */
	public static Logger getLogger() {
		return LogTools.getLogger("");
	}
	
	/**
	 Возвращает обработчик или
	 <b>null</b>.
	 
	 @param handlers - массив обработчиков (handlers).
	 @param test - проверка элементов массива.
	 @return - обработчик или
	 <b>null</b>.
	 */
	public static Handler findHandler(Handler [] handlers, Predicate<Handler> test) {
		// A null array is treated the same as an empty one.
		if (handlers == null) {
			return null;
		}
		for(Handler h : handlers) {
			try {
				if (!test.test(h)) {
					continue;
				}
				return h;
			}
			catch(Exception e) {
				throw ErrorTools.smartWrap(e);
			}
		}
		return null;
	}
	
	public static void flushHandlers(Logger log) {
		// A null logger is ignored.
		if (log == null) return;
		Handler [] hh = log.getHandlers();
		for(Handler h : hh) {
			h.flush();
		}
	}
	
	/**
	 Закрывает и удаляет из
	 {@link #RootLogger}
	 все консольные обработчики
	 ({@link ConsoleHandler})
	 с возвратом их количества.
	 */
	public static int closeConsoleHandlers() {
		return closeConsoleHandlers(RootLogger);
	}
	
	/**
	 Закрывает и удаляет из
	 заданного логгера
	 все консольные обработчики
	 ({@link ConsoleHandler})
	 с возвратом их количества.
	 */
	public static int closeConsoleHandlers(Logger log) {
		return closeHandlers(log, h -> h instanceof ConsoleHandler);
	}
	
	/**
	 Закрывает и удаляет из 
	 заданного логгера
	 все отобранные обработчики
	 с возвратом их количества.
	 
	 @param select - отбор закрываемых обработчиков.
	 @return количество закрытых обработчиков.
	 @see Handler#close()
	 @see Logger#getHandlers()
	 @see Logger#removeHandler(Handler)
	 */
	public static int closeHandlers(Logger log, Predicate<Handler> select) {
		if (log == null) {
			return 0;
		}
		Handler [] hh = log.getHandlers();
		
		int count = 0;
		List<Exception> ex = new ArrayList<>();
		// Iterates over the snapshot taken before removal, so removing handlers inside the loop is
		// allowed.
		for(Handler h : hh) {
			try {
				if (select.test(h)) {
					// Removed first, so no new records reach the handler while it is being flushed
					// and closed.
					log.removeHandler(h);				
					h.flush();
					h.close();
					count++;
				}
			}
			catch(Exception e) {
				// Errors are collected, so one failing handler does not stop the others from being
				// closed; they are thrown together after the loop.
				ex.add(e);
			}
		}
		ErrorTools.throwGroup(ex);
		return count;
	}
}
