package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class KLineSettingInfo {

    public boolean supportQfq;   //是否支持前复权

    public String name;
    public int period = 1;             //分时 日 周 月 除权
    public int periodPositon = 4;      //1 2 3 4 5 6 7 8
    /**
     * Built as an anonymous ArrayList subclass with an instance initializer, so each settings
     * object gets its own list, and that list keeps a hidden reference to the owning object. It
     * starts with the three names whose flags below are true.
     */
    public List<String> openItemList5Minute =new ArrayList<String>(){//开启非分时图表的状态(线条 5 10 20 42 60 120)

        {
            add("5");
            add("10");
            add("20");
        }
    };
    /**
     * Slot i matches name i in itemList5MinuteName, so slot 3 is line "42"; the defaults enable 5,
     * 10 and 20. Code that flips a slot must also add or remove the name in openItemList5Minute,
     * since nothing here does it.
     */
    public boolean []isOpen5Minute =new boolean[]{true,true,true,false,false,false};

    /**
     * Fixed order of the six line names; it is the index key for the boolean array above.
     */
    public List<String> itemList5MinuteName =new ArrayList<String>(){//开启非分时图表的名字(线条 5 10 20 42 60 120)

        {
            add("5");
            add("10");
            add("20");
            add("42");
            add("60");
            add("120");
        }
    };

    /**
     * The 15-minute, 30-minute, 60-minute, day, week, month and year groups below repeat the same
     * three fields with the same defaults.
     */
    public List<String> openItemList15Minute =new ArrayList<String>(){//开启非分时图表的状态(线条 5 10 20 42 60 120)

        {
            add("5");
            add("10");
            add("20");
        }
    };
    public boolean []isOpen15Minute =new boolean[]{true,true,true,false,false,false};

    public List<String> itemList15MinuteName =new ArrayList<String>(){//开启非分时图表的名字(线条 5 10 20 42 60 120)

        {
            add("5");
            add("10");
            add("20");
            add("42");
            add("60");
            add("120");
        }
    };


    public List<String> openItemList30Minute =new ArrayList<String>(){//开启非分时图表的状态(线条 5 10 20 42 60 120)

        {
            add("5");
            add("10");
            add("20");
        }
    };
    public boolean []isOpen30Minute =new boolean[]{true,true,true,false,false,false};

    public List<String> itemList30MinuteName =new ArrayList<String>(){//开启非分时图表的名字(线条 5 10 20 42 60 120)

        {
            add("5");
            add("10");
            add("20");
            add("42");
            add("60");
            add("120");
        }
    };


    public List<String> openItemList60Minute =new ArrayList<String>(){//开启非分时图表的状态(线条 5 10 20 42 60 120)

        {
            add("5");
            add("10");
            add("20");
        }
    };
    public boolean []isOpen60Minute =new boolean[]{true,true,true,false,false,false};

    public List<String> itemList60MinuteName =new ArrayList<String>(){//开启非分时图表的名字(线条 5 10 20 42 60 120)

        {
            add("5");
            add("10");
            add("20");
            add("42");
            add("60");
            add("120");
        }
    };


    public List<String> openItemListDay =new ArrayList<String>(){//开启非分时图表的状态(线条 5 10 20 42 60 120)

        {
            add("5");
            add("10");
            add("20");
        }
    };
    public boolean []isOpenDay =new boolean[]{true,true,true,false,false,false};

    public List<String> itemListDayName =new ArrayList<String>(){//开启非分时图表的名字(线条 5 10 20 42 60 120)

        {
            add("5");
            add("10");
            add("20");
            add("42");
            add("60");
            add("120");
        }
    };


    public List<String> openItemListWeek =new ArrayList<String>(){//开启非分时图表的状态(线条 5 10 20 42 60 120)

        {
            add("5");
            add("10");
            add("20");
        }
    };
    public boolean []isOpenWeek =new boolean[]{true,true,true,false,false,false};

    public List<String> itemListWeekName =new ArrayList<String>(){//开启非分时图表的名字(线条 5 10 20 42 60 120)

        {
            add("5");
            add("10");
            add("20");
            add("42");
            add("60");
            add("120");
        }
    };

    public List<String> openItemListMonth =new ArrayList<String>(){//开启非分时图表的状态(线条 5 10 20 42 60 120)

        {
            add("5");
            add("10");
            add("20");
        }
    };
    public boolean []isOpenMonth =new boolean[]{true,true,true,false,false,false};

    public List<String> itemListMonthName =new ArrayList<String>(){//开启非分时图表的名字(线条 5 10 20 42 60 120)

        {
            add("5");
            add("10");
            add("20");
            add("42");
            add("60");
            add("120");
        }
    };

    public List<String> openItemListYear =new ArrayList<String>(){//开启非分时图表的状态(线条 5 10 20 42 60 120)

        {
            add("5");
            add("10");
            add("20");
        }
    };
    public boolean []isOpenYear =new boolean[]{true,true,true,false,false,false};

    public List<String> itemListYearName =new ArrayList<String>(){//开启非分时图表的名字(线条 5 10 20 42 60 120)

        {
            add("5");
            add("10");
            add("20");
            add("42");
            add("60");
            add("120");
        }
    };


    public String isSettingPoint ="0";//是否设置历史提醒
    /**
     * Stored as a string, so compare with equals("0"), not ==; it sits beside supportQfq and
     * nothing here ties the two together.
     */
    public String powerType ="0";//复权方式 0或1 0前复权 1不复权
    /**
     * Leaves period 1, position 4 and name null.
     */
    public KLineSettingInfo(){

    }
    /**
     * Sets only these three; every interval group keeps its defaults.
     */
    public KLineSettingInfo(int period,int periodPositon,String name){
        this.period = period;
        this.periodPositon = periodPositon;
        this.name = name;
    }
}
