/*
 * Wraps one row of a mixed list as either an option or an item info, with type telling which
 * payload is set. Each constructor fills only its own payload and leaves the other null, so
 * readers should branch on type (TYPE_OPTION or TYPE_INFO) before calling getOption or
 * getItemInfo. Both nested classes are plain mutable holders.
 */
package com.lormevio.sports.fitness.data;

public class ItemWrapper {
    private int type;
    private Option option;
    private ItemInfo itemInfo;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Option getOption() {
        return option;
    }

    public void setOption(Option option) {
        this.option = option;
    }

    public ItemInfo getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(ItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }

    /**
     * Values for type; the constructors store whatever int they are given and do not check it
     * against these.
     */
    public static final int TYPE_OPTION = 0;
    public static final int TYPE_INFO = 1;

    public static class Option {
        private int code;
        private String label; //选项名称
        /**
         * The KIND constants are declared here, but no field of Option holds them; code is set
         * only from the constructor argument or setCode.
         */
        public static final int KIND_NONE = 0;
        public static final int KIND_SINGLE = 1;
        public static final int KIND_MULTI = 2;

        public Option(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    public static class ItemInfo {
        private String name;
        private int index;
        private int level;

        public ItemInfo(String name, int index, int level) {
            this.name = name;
            this.index = index;
            this.level = level;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }


    /**
     * Leaves itemInfo null, so getItemInfo returns null for wrappers built here.
     */
    public ItemWrapper(int type, Option option) {
        this.type = type;
        this.option = option;
    }

    /**
     * Leaves option null, so getOption returns null for wrappers built here.
     */
    public ItemWrapper(int type, ItemInfo itemInfo) {
        this.type = type;
        this.itemInfo = itemInfo;
    }

}
