/*
 * Static helpers with no shared state: random and time-based file names, reading a raw text
 * resource, and the fixed bank list. It also holds counts of selected food lines, password rules,
 * two-decimal number formatting, and mapping a flat position onto a food group. Each call builds
 * its own lists and formatters.
 */
package com.rentavan.meishikuaidian.utils;

import android.content.Context;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.model.Bank;
import com.rentavan.meishikuaidian.model.FoodChoiceData;
import com.rentavan.meishikuaidian.model.FoodData;
import com.rentavan.meishikuaidian.model.FoodInfoData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataUtil {


    // 获取4位随机数
    static public String getRandom4() {
        // Math.random() lies in [0,1), so the value lies in [1000,10000) and the cast gives 1000
        // to 9999, always four digits.
        return String.valueOf((int) (Math.random() * 9000 + 1000));
    }

    // 当前时间加4位随机数组成头像文件名
    static public String getUserHeadName() {
        // Month-to-second time plus four random digits gives a 14-character name without the year.
        // Names made in the same second differ only in the random part.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);
        return key + getRandom4();
    }


    public static String getRawData(Context context, int id) {
        // Decodes the resource as UTF-8 line by line and appends a newline after every line,
        // including the last. On an IOException the text read so far is returned.
        InputStream is = context.getResources().openRawResource(id);

        InputStreamReader isReader = null;
        try {
            isReader = new InputStreamReader(is,
                    "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader bufReader = new BufferedReader(isReader);
        String line = "";
        StringBuffer sb = new StringBuffer("");
        try {
            while ((line = bufReader.readLine()) != null)
                sb.append(line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    public static List<Bank> getBanks() {
        // A new list of eleven banks, each a display name and an icon drawable, is built on every
        // call.
        List<Bank> banks = new ArrayList<>();

        banks.add(new Bank("中国银行", R.drawable.ms_bank_zhongguo));
        banks.add(new Bank("中国建设银行", R.drawable.ms_bank_jianshe));
        banks.add(new Bank("中国工商银行", R.drawable.ms_bank_gongshang));
        banks.add(new Bank("中国农业银行", R.drawable.ms_bank_nongye));
        banks.add(new Bank("中国交通银行", R.drawable.ms_bank_jiaotong));
        banks.add(new Bank("中国民生银行", R.drawable.ms_bank_minsheng));
        banks.add(new Bank("中国邮政储蓄", R.drawable.ms_bank_youzheng));
        banks.add(new Bank("招商银行", R.drawable.ms_bank_zhaoshang));
        banks.add(new Bank("中信银行", R.drawable.ms_bank_zhongxin));
        banks.add(new Bank("广发银行", R.drawable.ms_bank_guangfa));
        banks.add(new Bank("光大银行", R.drawable.ms_bank_guangda));

        return banks;

    }


    /**
     * With choices, each choice whose number is nonzero counts once, so numbers 2, 0, 1 give 2.
     * Without choices the item counts as 1 unless its number is 0.
     */
    private static int getCount(FoodInfoData foodInfoData) {
        if (foodInfoData.hasChoices()) {
            int count = 0;
            for (FoodChoiceData foodChoiceData : foodInfoData
                    .getFoodChoice()) {
                count += foodChoiceData.getChoiceNum() == 0 ? 0 : 1;
            }
            return count;
        } else {
            return foodInfoData.getFoodNum() == 0 ? 0 : 1;
        }
    }

    /**
     * Sums per-item counts: the result is how many lines have something selected, not the total
     * quantity.
     */
    public static int getCount(ArrayList<FoodInfoData> foodInfoDatas) {
        int count = 0;
        for (int i = 0; i < foodInfoDatas.size(); i++) {
            count += DataUtil.getCount(foodInfoDatas.get(i));
        }
        return count;
    }


    /**
     * 判断密码是否包含数字/大写字母/小写字母/其他字符，至少包含其中两种，密码输入6-20位
     */
    public static boolean isValidPassword(String str) {
        boolean flag = true;

        // 去除空格
        str = str.trim();
        // The 6–20 limit applies after trimming, so surrounding spaces neither count nor help.
        if (str.length() < 6 || str.length() > 20) {
            flag = false;
        } else {
            String[] c = str.split("");
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < c.length; i++) {
                char cha = c[i].charAt(0);
                int type = charType(cha);
                if (!list.contains(type)) {
                    list.add(type);
                }
            }
            // Needs at least two classes and no character outside printable ASCII. "abc123" gives
            // classes {3,1} and passes, "abcdef" has one class and fails, and any Chinese
            // character adds -1 and fails.
            if (list.size() >= 2 && !list.contains(-1)) {
                return true;
            } else {
                flag = false;
            }
        }

        return flag;
    }


    /**
     * Classes by code: 1 digits, 2 upper-case, 3 lower-case, 4 any other printable ASCII character
     * including an inner space, -1 everything else.
     */
    private static int charType(char ch) {
        // 字符 ' '到 '~' 一共95个字符，其中不属于数字、大写字母、小写字母的，则属于其他字符
        if (ch >= 32 && ch <= 126) {
            if (ch >= 48 && ch <= 57) {
                return 1;
            } else if (ch >= 65 && ch <= 90) {
                return 2;
            } else if (ch >= 97 && ch <= 122) {
                return 3;
            } else {
                return 4;
            }
        } else {
            return -1;
        }
    }

    /**
     * double 保留到两位小数
     *
     * @param d
     * @return
     */
    public static String double2decimal(double d) {
        // Always two decimals, e.g. 3.1 gives "3.10". DecimalFormat rounds half-even by default
        // and uses the default locale's separator.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(d);
    }

    /**
     * double 最多保留两位小数，去掉末尾的0
     *
     * @param d
     * @return
     */
    public static String double2decimalZ(double d) {
        // Drops trailing zeros, e.g. 3.10 gives "3.1" and 3.0 gives "3", with the same rounding.
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(d);
    }


    /**
     * Adds group sizes until the running total reaches position. Slot 0 is that group's index,
     * slot 1 is position plus that index, and slot 2 is 1 only when the total equals position
     * exactly. With sizes 3 and 2, position 4 gives [1,5,0] and position 3 gives [0,3,1]; a
     * position beyond the total leaves all zeros.
     */
    public static int[] getSelectPosition(ArrayList<FoodData> foodDatas, int position) {


        int[] select = new int[3];

        int count = 0;

        for (int i = 0; i < foodDatas.size(); i++) {
            count += foodDatas.get(i).getFoodInfo().size();
            if (count >= position) {
                select[2] = 0;
                if (count == position) {
                    select[2] = 1;
                }
                select[0] = i;
                select[1] = position + i;
                break;
            }
        }
        return select;
    }


}
