package com.e1c.core.tests;

import com.e1c.base.funcs.Func1;
import com.e1c.base.time.Duration;
import com.e1c.core.MayClose;
import com.e1c.core.collection.LineList;
import com.e1c.core.text.Str;

import java.io.Closeable;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/** Используется для хранения информации об инициализации единичного теста. Состоит из:
 * <li>собственно самой тестовой функции, которая принимает тест и возвращает результат</li>
 * <li>заранее ожидаемого результата тестовой функции (etalon)</li>
 *         
 * @param <TData> тип входных данных теста
 * @param <TDerived> тип наследника, возвращаемый методами настройки */
@SuppressWarnings("unchecked")
public class TestCase<TData, TDerived extends TestCase<TData, TDerived>>
		implements Closeable {
    
    //Fields:
    //--------------------------------
    
    public TData data;
    /**
     * When id is null, toString prints the id as 'null'.
     */
    public String id = null;

	/** Ошибка, возникшая при выполнении тестовой функции */
	public Throwable occurredError = null;
	
    /** Функция, которая принимает тест и возвращает результат работы. */
    public Func1<TDerived, Object> test;
    
    /** Эталонное значение, с которым сравнивается результат работы функции test */
	public Object etalon = null;
	
    /**
     * Every result is added here so that close() can release it later.
     */
    public List<Object> results = new LineList<>();
    
	/** Если true, то результат и etalon не должны быть эквивалентны. */
	public boolean notEquals = false;
    
	/** Если true, ошибка теста (исключение) будет переброшена дальше */
    public boolean rethrowError = true;
    
    /** true - в конце (при вызове .run()) автоматически вызывается close() */
    public boolean autoClose = true;
    
	/** сколько конкретно занял тест */
    public Duration timeSpan = null;
    
    //Methods:
    //--------------------------------
    
    public TDerived data(TData data) {
    	this.data = data;
    	return (TDerived) this;
    }
    
    public TDerived id(String id) {
    	this.id = id;
    	return (TDerived) this;
    }
    
    public TDerived rethrowError(boolean rethrowError) {
    	this.rethrowError = rethrowError;
    	return (TDerived) this;
    }
    
    public TDerived autoClose(boolean autoClose) {
    	this.autoClose = autoClose;
    	return (TDerived) this;
    }
    
    public <TResult> TDerived test(Func1<TDerived, TResult> test) {
    	// The unchecked cast drops TResult, because the result is only ever compared as an Object.
    	this.test = (Func1<TDerived, Object>) test;
    	return (TDerived) this;
    }
    
	/** Выставляет ожидаемый результат выполнения теста. */
    public TDerived etalon(Object etalon) {
    	this.etalon = etalon;
    	return (TDerived) this;
    }
    
	/** Указывает, что результат выполнения теста и ожидаемое значение не должны быть эквивалентны.
	 * Проходит в случае, если объекты оказались не эквивалентны. */
	public TDerived notEquals() {
		this.notEquals = true;
		return (TDerived) this;
	}
    
	public TDerived addToList(List tests) {
		tests.add(this);
		return (TDerived) this;
	}

	/** Можно переопределить для специфической логики сравнения. */
	public NotEqualsInfo equals(Object result, Object etalon) {
    	return TestEquals.deepEquals(result, etalon);
    }
    
    /** Сравнивает реальный результат тестовой функции с эталонным. 
     */
	public void run() throws Exception {
    	try {
			// Тест f(x):
			Object result = null;
				// The inner catch records and logs a failure of the test function only; errors
				// from the comparison are handled separately below.
				try {
					long time = System.nanoTime();
					{
						result =  this.test.apply((TDerived) this);
					}
					// The time covers only test.apply, not the logging or the comparison.
					time = System.nanoTime() - time;
					
					this.timeSpan = Duration.ofNanos(time);
					this.results.add(result);
					
					System.out.println(this.toString() + " completed for " + timeSpan);
				} catch (Throwable e) {
					this.occurredError = e;
					System.err.println(this.toString() + " failed with " + e.getClass().getName() + ": " + e.getMessage());
					
					// With rethrowError off, a failed test simply returns after logging, and it
					// neither compares nor raises an assertion.
					if (this.rethrowError)
						throw e;
					
					return;
				}
			
			//Проверка результата:
			NotEqualsInfo notEq;
			try {
				// If the comparison itself throws, the error is wrapped so it is kept apart from a
				// plain mismatch.
				notEq = this.equals(result, this.etalon);
			} catch (Throwable e) {
				//ошибка системы сравнения
				throw new AssertionError(this.toString() + " equals failed. ", e);
			}
			
			// This inverts the outcome: a difference becomes a pass, and equality becomes a
			// synthetic failure info.
			if (this.notEquals) {
				//требовалось, чтобы объекты были неравны
				if (notEq != null) {
					notEq = null;
				} else {
					notEq = new NotEqualsInfo();
					notEq.msg = "The objects must not be equals, but it is not true.";
				}
			}
			
			if (notEq != null) {
				// In notEquals mode the message shows "==", because failing there means the values
				// were equal.
				var oper = this.notEquals ? "' == '" : "' != '";
				var sResult = Objects.toString(result);
				var sEtalon = Objects.toString(this.etalon);
				
				var msg1 = this.toString() + " error assertion: '" + sResult + oper + sEtalon + "'";
				var msg2 = "Compare details: " + notEq.toString(); 
				
				throw new AssertionError(Str.join("; \r\n", msg1, msg2));
			}
			
		} finally {
			// The finally block runs on every path, including the early return and rethrown
			// errors, so resources are released once.
			if (this.autoClose)
				this.close();
		}
    }    
    
    public static void runAllTests(List tests) throws Exception {
    	long timeTotal = 0;
    	// Elements that are not TestCase are skipped, but they still count in the printed total.
    	for (var _test : tests) {
    		if (_test instanceof TestCase) {
    			var test = (TestCase) _test;
    			// The first test that throws stops the run, and the remaining tests are not
    			// executed.
    			test.run();
    			
    			// timeSpan stays null for tests whose function failed, so they add nothing to the
    			// total.
    			if (test.timeSpan != null)
    				timeTotal += test.timeSpan.toNanos();
    		}
    	}
    	
    	System.out.println("All " + tests.size() + " tests completed for " + Duration.ofNanos(timeTotal));
    }
    
    //statics:
    //--------------------------------
    
    public static TestCase of(String id) {
    	var test = new TestCase();
    	test.id = id;
    	return test;
    }
    
    @Override
    public String toString() {
    	return "Test '" + id + "'";
    }
    
    //close:
    //--------------------------------
    
    protected final AtomicBoolean closed = new AtomicBoolean(false);
    
    @Override
	public void close() {
		// compareAndSet makes close idempotent: a repeated call, for example an explicit close
		// after autoClose, closes nothing twice.
		if (this.closed.compareAndSet(false, true)) {
			MayClose.closeOne(data);
			MayClose.closeOne(etalon);
			for (var r : results) {
				MayClose.closeOne(r);
			}
		}
	}
}
