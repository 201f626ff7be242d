// Stand-in for the playerbase video player library (not served by the registry): where each data source stopped, so
// it starts there again; the most recently used records are kept, up to the configured count.
package com.kk.taurus.playerbase.record;

import com.kk.taurus.playerbase.entity.DataSource;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlayRecordManager {

    public static class RecordConfig {

        private final int maxRecordCount;

        private RecordConfig(int maxRecordCount) {
            this.maxRecordCount = maxRecordCount;
        }

        public int getMaxRecordCount() {
            return maxRecordCount;
        }

        public static class Builder {

            private int maxRecordCount = 200;

            public Builder setMaxRecordCount(int maxRecordCount) {
                this.maxRecordCount = maxRecordCount;
                return this;
            }

            public RecordConfig build() {
                return new RecordConfig(maxRecordCount);
            }
        }
    }

    private static RecordConfig config = new RecordConfig.Builder().build();

    private static final Map<String, Integer> records = new LinkedHashMap<String, Integer>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest) {
            return size() > config.getMaxRecordCount();
        }
    };

    public static synchronized void setRecordConfig(RecordConfig recordConfig) {
        config = recordConfig;
    }

    public static synchronized RecordConfig getConfig() {
        return config;
    }

    public static synchronized void record(DataSource dataSource, int position) {
        if (dataSource != null && dataSource.getData() != null) {
            records.put(dataSource.getData(), position);
        }
    }

    /**
     * 0 when there is no record.
     */
    public static synchronized int getRecord(DataSource dataSource) {
        Integer position = dataSource == null ? null : records.get(dataSource.getData());
        return position == null ? 0 : position;
    }

    /**
     * Forgets the source, e.g. once it played to its end.
     */
    public static synchronized void reset(DataSource dataSource) {
        if (dataSource != null) {
            records.remove(dataSource.getData());
        }
    }
}
