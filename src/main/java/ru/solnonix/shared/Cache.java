package ru.solnonix.shared;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Обеспечивает доступ к двухуровневому кэшу
 * 
 * Объекты разложенные в кэш сохраняются на устройстве таким образом, что
 * их могут удалить системные оптимизаторы свободного места, а также самим
 * приложением.
 * 
 * Данный класс выбирает каталог в который сохранять файл, основываясь на
 * тэге кэша, получает доступ к файлу и хранимому значению, позволяет чтение,
 * запись и определение наличия ключа в кэше
 * 
 * Двухуровневый кэш содержит быстрый кэш в памяти и медленный но более 
 * вместительный дисковый кэш. Ключи в кэше всегда представлены в виде 
 * строк
 */
public abstract class Cache<TValue> {
	
	private static final String TAG = "Cache";
	/**
	 * One lock shared by every cache instance, so that checking and creating directories never
	 * happens in two places at once.
	 */
	private static final Object sSync = new Object();

	private final Context mContext;
	private final String mTag;
	private final LruCache<String, TValue> mMemoryCache;
	
	public enum MemoryCacheMode {
		/** Не использовать кэш в памяти */
		NOCACHE,				
		/** Использовать кэш в памяти */
		CACHE,					
	}
	
	public enum DiscCacheMode {
		/** Не использовать дисковый кэш */
		NOCACHE,
		/** Использовать дисковый кэш. Данные в кэше могут быть удалены системой */
		CACHE,
		/** Использовать дисковый кэш. Данные в кэше не будут удалены системой */
		PERMANENT,			// Файлы сохраняются в EXTERNAL_FILES_DIR/permanent_cache
	}
	
	/**
	 * Конструктор 
	 * @param context контекст приложения
	 * @param cacheTag тэг кэша - используется для выбора каталога для хранения кэша
	 * @param memoryLimit ограничение размера кэша в памяти, определяется в байтах
	 */
	public Cache(Context context, String cacheTag, int memoryLimit) {
		if (context == null) {
			throw new IllegalArgumentException("Argument 'context' must not be null");
		}
		// LruCache needs a positive maximum size.
		if (memoryLimit <= 0) {
			throw new IllegalArgumentException("Argument 'memoryLimit' must be greater than zero");
		}

		mContext = context;
		// The tag is turned into hex so it can be used as a directory name; a null or empty tag
		// leaves mTag null, and files then go straight into the base directory.
		mTag = (cacheTag == null) ? null : makeCacheFileName(cacheTag);
		
		mMemoryCache = new LruCache<String, TValue>(memoryLimit) {
			@Override
			protected int sizeOf(String key, TValue item) {
				// Size is measured in the units returned by getSize, which makes memoryLimit a
				// byte limit for subclasses that return bytes.
				return getSize(item);
			}
		};
	}
	
	public final CacheAccessor getCacheAccessor(MemoryCacheMode memoryMode, DiscCacheMode discMode) {
		return new CacheAccessor(memoryMode, discMode);
	}
	
	/**
	 * Hex of the key's bytes in the default charset, so any string becomes a valid file name, e.g.
	 * "ab" gives two bytes and four hex digits.
	 */
	private static String makeCacheFileName(String key) {
		return (key == null || key.equals("")) ? null : StringUtils.bytesToHexString(key.getBytes());
	}
	
	/**
	 * Проверяет доступность каталога кэша для записи и возвращает его
	 * @throws IOException в случае неудачи
	 */
	private File getCacheDir() throws IOException {
		synchronized(Cache.sSync) {
			File res;
			if (mTag == null) {
				res = mContext.getExternalCacheDir();
			} else {
				res = new File(mContext.getExternalCacheDir(), mTag);
			}
			// Without external storage there is no cache directory
			if (res == null) {
				throw new IOException("External cache directory is not available");
			}
			// mkdirs runs only when the directory is missing; if it still cannot be created, the
			// disc level fails with IOException.
			if (!res.isDirectory() && !res.mkdirs()) {
				throw new IOException("Cannot access directory '" + res.getAbsolutePath() + "'");
			}
			return res;
		}
	}

	/**
	 * Проверяет доступность каталога постоянного хранения данных для записи и возвращает его
	 * @throws IOException в случае неудачи
	 */
	private File getPermanentStorageDir() throws IOException {
		synchronized(Cache.sSync) {
			File res;
			if (mTag == null) {
				// Files under the external files directory are not removed by the system the way
				// cache-directory files are, which is what makes PERMANENT entries last.
				res = new File(mContext.getExternalFilesDir(null), "permanent_cache");
			} else {
				res = new File(new File(mContext.getExternalFilesDir(null), "permanent_cache"), mTag);
			}
			if (!res.isDirectory() && !res.mkdirs()) {
				throw new IOException("Cannot access directory '" + res.getAbsolutePath() + "'");
			}
			return res;
		}
	}
	
	/**
	 * Метод возвращает размер элемента в кэше в байтах
	 * @param value - элемент значение которого находится в кэше
	 * @return размер элемента в байтах, который использует при хранении в памяти
	 */
	protected abstract int getSize(TValue value);
	
	/**
	 * Метод задает правила чтения значений из потока ввода
	 * @param is поток ввода
	 * @return элемент значение которого хранится в кэше
	 * @throws IOException в случае неуспешного завершения операции
	 */
	protected abstract TValue readValue(InputStream is) throws IOException;
	
	/**
	 * Метод задает правила записи значений в поток вывода
	 * @param value значение хранящееся в кэше
	 * @param os поток вывода
	 * @throws IOException в случае неуспешного завершения операции записи
	 */
	protected abstract void writeValue(TValue value, OutputStream os) throws IOException;
	
	/**
	 * Reads the value stored in the file, closing it on every path.
	 */
	private TValue readValueFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			return readValue(is);
		} finally {
			is.close();
		}
	}
	
	/**
	 * Writes the value to the file. A failed write leaves no file, since a partial one would be
	 * read as the value and never rewritten.
	 */
	private void writeValueToFile(TValue value, File file) throws IOException {
		OutputStream os = new FileOutputStream(file);
		boolean written = false;
		try {
			writeValue(value, os);
			written = true;
		} finally {
			os.close();
			if (!written) file.delete();
		}
	}
	
	/**
	 * Holds one combination of memory and disc modes over the shared memory cache and the shared
	 * directories.
	 */
	public class CacheAccessor {
		
		private final MemoryCacheMode mMemoryCacheMode;
		private final DiscCacheMode mDiscCacheMode;
		
		public CacheAccessor(MemoryCacheMode memoryCacheMode, DiscCacheMode discCacheMode) {
			mMemoryCacheMode = memoryCacheMode;
			mDiscCacheMode = discCacheMode;
		}
		
		/**
		 * Reads the memory cache regardless of the memory mode.
		 */
		public TValue getFromMemory(String key) {
			return mMemoryCache.get(key);
		}
		
		/**
		 * Получает значение из кэша. Чтение осуществляется сначала из кэша в
		 * памяти, а затем из кэша на диске устройства
		 * @param key ключ
		 * @return значение связанное с ключом или null если в кэше нет соответствующей записи
		 */
		@SuppressWarnings("resource")
		public TValue get(String key) {
			TValue res = null;
			
			// A memory hit returns at once and the disc is never touched.
			if (mMemoryCacheMode != MemoryCacheMode.NOCACHE) {
				res = mMemoryCache.get(key);
				if (res != null) {
					return res;
				}
			}
			
			try {
				if (mDiscCacheMode != DiscCacheMode.NOCACHE) {
					String fn = Cache.makeCacheFileName(key);
					
					// Permanent storage is checked before the ordinary cache, so a permanent copy
					// wins when both exist. A disc hit is not put back into memory.
					File permanentFile = new File(getPermanentStorageDir(), fn);
					if (permanentFile.exists()) {
						return readValueFromFile(permanentFile);
					}
					
					File cacheFile = new File(getCacheDir(), fn);
					if (cacheFile.exists()) {
						return readValueFromFile(cacheFile);
					}
				}
			} catch (IOException ex) {
				// Disc errors are logged and the method returns null, the same result as a miss.
				Log.e(Cache.TAG, "Couldn't get value from cache", ex);
			}

			return res;
		}
		
		/**
		 * Кладет значение в кэш по ключу
		 * @param key ключ
		 * @param value значение которое помещается в кэш
		 */
		@SuppressWarnings("resource")
		public void put(String key, TValue value) {
			if (key == null || key.equals("")) {
				throw new IllegalArgumentException("Argument 'key' must not be null nor empty");
			}
			// A null value is ignored, because get uses null to mean that nothing is stored.
			if (value == null) {
				return;
			}
			
			if (mMemoryCacheMode == MemoryCacheMode.CACHE) {
				mMemoryCache.put(key, value);
			}
			
			try {
				String fn = Cache.makeCacheFileName(key);
				if (mDiscCacheMode == DiscCacheMode.PERMANENT) {
					File permanentFile = new File(getPermanentStorageDir(), fn);
					// An existing file is not overwritten, so putting a new value under the same
					// key leaves the old value on disc.
					if (!permanentFile.exists()) {
						writeValueToFile(value, permanentFile);
					}
				} else if (mDiscCacheMode == DiscCacheMode.CACHE) {
					File cacheFile = new File(getCacheDir(), fn);
					if (!cacheFile.exists()) {
						writeValueToFile(value, cacheFile);
					}
				}
			} catch (IOException ex) {
				Log.e(Cache.TAG, "Couldn't store value in cache", ex);
			}
		}
		
		/**
		 * Удаляет значение из кэша по ключу
		 * @param key ключ
		 */
		public void remove(String key) {
			if (key == null || key.equals("")) {
				throw new IllegalArgumentException("Argument 'key' must not be null nor empty");
			}
			
			// Removal covers the memory cache and both disc directories whatever the accessor's
			// modes are.
			mMemoryCache.remove(key);
			
			try {
				String fn = Cache.makeCacheFileName(key);
				
				File permanentFile = new File(Cache.this.getPermanentStorageDir(), fn);
				if (permanentFile.exists()) permanentFile.delete();
				
				File cacheFile = new File(Cache.this.getCacheDir(), fn);
				if (cacheFile.exists()) cacheFile.delete();
			} catch (IOException ex) {
				Log.e(Cache.TAG, "Couldn't remove value from cache", ex);
			}
		}
		
		/**
		 * Проверяет наличие в кэше значения по ключу
		 * @param key ключ
		 * @return true если в кэше есть значение по ключу
		 */
		public boolean has(String key) throws IOException {
			
			// Unlike get, a failure to reach a directory is thrown to the caller rather than
			// logged.
			if (mMemoryCacheMode != MemoryCacheMode.NOCACHE) {
				if (mMemoryCache.get(key) != null) {
					return true;
				}
			}

			if (mDiscCacheMode != DiscCacheMode.NOCACHE) {
				String fn = Cache.makeCacheFileName(key);
				
				File permanentFile = new File(getPermanentStorageDir(), fn);
				if (permanentFile.exists()) {
					return true;
				}
				
				File cacheFile = new File(getCacheDir(), fn);
				if (cacheFile.exists()) {
					return true;
				}
			}
			
			return false;
		}
	}
	
}
