/*
 * Gives every caller the same cached thread pool, which is built once when the class loads,
 * through getInstance.
 */
package uicommon.com.mfluent.asp.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CachedExecutorService {
	private static final ExecutorService sCachedExecutorService = Executors.newCachedThreadPool();

	public static synchronized ExecutorService getInstance() {
		return sCachedExecutorService;
	}
}
