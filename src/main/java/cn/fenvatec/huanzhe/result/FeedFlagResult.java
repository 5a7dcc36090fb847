/*
 * Wraps a response whose data holds an attention URL and a list of flags. Each flag is an
 * id/keyword pair that also keeps a local selected state for UIExpandFlagContainer. Both getters
 * return null when data is absent, so callers must check before iterating.
 */
package cn.fenvatec.huanzhe.result;

import cn.fenvatec.common.result.YLResult;
import cn.fenvatec.huanzhe.ui.UIExpandFlagContainer;

import java.util.List;
import java.util.Objects;

public class FeedFlagResult extends YLResult {
    @SuppressWarnings("unused")
    private Data data;

    public static class Data {
        @SuppressWarnings("unused")
        private String attention_url;
        private List<Flag> list;

        private Data() {
        }
    }

    public String getAttentionUrl() {
        return data == null ? null : data.attention_url;
    }

    public List<Flag> getFlags() {
        return data == null ? null : data.list;
    }

    public static class Flag implements UIExpandFlagContainer.Flag {
        @SuppressWarnings("unused")
        private String id;
        @SuppressWarnings("unused")
        private String keyword;

        /**
         * Local UI state only: equals and hashCode leave it out, so toggling select() never
         * changes how a flag compares or where it sits in a hash set.
         */
        private boolean mSelected;
        public Flag() {
        }

        /**
         * Builds a flag whose id is null, so it equals only another flag with a null id and the
         * same keyword.
         */
        public Flag(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            Flag flag = (Flag) obj;
            // Two flags are equal when both id and keyword are equal, a missing id or keyword
            // matching only another missing one.
            return Objects.equals(id, flag.id) && Objects.equals(keyword, flag.keyword);
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() { return keyword; }

        @Override
        public int hashCode() {
            return Objects.hash(id, keyword);
        }

        @Override
        public boolean isSelected() {
            return mSelected;
        }

        @Override
        public void select(boolean select) {
            mSelected = select;
        }
    }
}
