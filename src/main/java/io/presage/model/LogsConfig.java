/*
 * Holds remote logging settings, restores them from the "presage" preferences and rebuilds the
 * log4j root logger from them. The constructor applies defaults, then any stored JSON through
 * update, then configure. update merges recognised keys, persists the map and reconfigures, so
 * each change replaces the appenders. logLevel and tag come only from the setters and are
 * reapplied to each new appender.
 */
package io.presage.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import de.mindpipe.android.logging.log4j.LogCatAppender;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import io.presage.sdk.logging.remote.collector.LogAppender;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public final class LogsConfig {
	
	private String url;
	
	private String collectorPattern;

	private Context context;

	private Map<String, String> loggerLevels;
	
	private long flushingAccuracy;
	private String logLevel;
	private String tag;
	
	private LogAppender logAppender;

	public LogsConfig(Context context) {
		this.url = "https://endpoint1.collection.eu.sumologic.com/receiver/v1/http/YOUR_SUMO_COLLECTOR_TOKEN";
		this.collectorPattern = "%p %t %c - %m%n";
		this.flushingAccuracy = 5000L;
		this.logLevel = "unknow";
		this.tag = "unknow";
		this.context = context;
		this.loggerLevels = Collections.emptyMap();
				
		SharedPreferences settings = this.context
				.getSharedPreferences("presage", Context.MODE_PRIVATE);

		if (settings.contains("logs_config")) {
			String json = settings.getString("logs_config", "");

			Gson gson = new Gson();
			// Gson reads untyped JSON numbers as Double, which update handles through Number.
			this.update(gson.fromJson(json, Map.class));
		}
		
		configure();
	}
	
	/**
	 * Removes every root appender first so repeated calls do not stack duplicates. Then adds a
	 * logcat appender and a fresh collector appender with the current settings, and opens the root
	 * to all levels before per-logger overrides.
	 */
	private void configure() {
		Logger logger = Logger.getRootLogger();
		logger.removeAllAppenders();
		
		logger.addAppender(new LogCatAppender(new PatternLayout(this.collectorPattern)));
		
		logAppender = new LogAppender();
		logAppender.init();
		logAppender.setFlushInterval(this.flushingAccuracy);
		logAppender.setContext(this.context);
		logAppender.setFormatter(new PatternLayout(this.collectorPattern));
		
		logAppender.setUrl(url);
		logAppender.setTag(this.tag);
		logAppender.setLogLevel(this.logLevel);
		
		logAppender.activate();
		
		logger.addAppender(logAppender);
		
		logger.setLevel(Level.ALL);
		
		for(Entry<String, String> entry: this.loggerLevels.entrySet()) {
			// The "root" entry overrides the ALL level set above; Level.toLevel falls back to
			// DEBUG for an unrecognised name.
			if("root".equals(entry.getKey())) {
				logger.setLevel(Level.toLevel(entry.getValue()));
				continue;
			}
			// Only loggers that already exist are adjusted; a name not yet created is skipped, not
			// created.
			Logger l = Logger.exists(entry.getKey());
			if(l != null) {
				l.setLevel(Level.toLevel(entry.getValue()));
			}
		}

	}
	
	public final void update(Map<String, Object> config) {
		if (config == null) {
			return;
		}

		Object urlValue = config.get("url");
		if (urlValue instanceof String) {
			this.url = (String) urlValue;
		}
		Object patternValue = config.get("collector_pattern");
		if (patternValue instanceof String) {
			this.collectorPattern = (String) patternValue;
		}
		Object accuracyValue = config.get("flushing_accuracy");
		if (accuracyValue instanceof Number) {
			// Rounded to the nearest whole value: 2500.6 becomes 2501.
			this.flushingAccuracy = Math.round(((Number) accuracyValue).doubleValue());
		}

		Object levelsValue = config.get("logger_levels");
		// A new map replaces the old one entirely, and entries with non-string keys or values are
		// dropped. An absent key keeps the earlier levels.
		if (levelsValue instanceof Map) {
			Map<String, String> levels = new HashMap<String, String>();
			for (Entry<?, ?> entry : ((Map<?, ?>) levelsValue).entrySet()) {
				if (entry.getKey() instanceof String && entry.getValue() instanceof String) {
					levels.put((String) entry.getKey(), (String) entry.getValue());
				}
			}
			this.loggerLevels = levels;
		}
		
		// The full incoming map is stored, including unrecognised keys. It overwrites any earlier
		// stored config rather than merging with it.
		String json = new Gson().toJson(config);

		SharedPreferences settings = this.context.getSharedPreferences(
				"presage", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("logs_config", json);
		editor.commit();
		
		this.configure();
	}
	
	public final void setLogLevel(String level) {
		this.logLevel = level;
		logAppender.setLogLevel(this.logLevel);
	}
	
	public final void setTag(String tag) {
		this.tag = tag;
		logAppender.setTag(this.tag);
	}
}
