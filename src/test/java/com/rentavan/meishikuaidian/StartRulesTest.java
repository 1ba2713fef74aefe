package com.rentavan.meishikuaidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.rentavan.meishikuaidian.dao.CityDao;
import com.rentavan.meishikuaidian.model.City;
import com.rentavan.meishikuaidian.tools.SPUtils;
import com.rentavan.meishikuaidian.utils.AESOperator;
import com.rentavan.meishikuaidian.utils.CharacterParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules the start rests on: AES, preferences by type, pinyin, the city table. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    @Test
    public void aesRoundTripsAndRefusesAnotherKey() throws Exception {
        String json = "{\"param1\":\"13800000001\",\"param3\":\"860000012345678\"}";
        String cipher = AESOperator.encrypt(json, "MeiShiKuaiDian01");
        assertNotEquals(json, cipher);
        assertFalse(cipher.contains("\n"));
        assertEquals(json, AESOperator.decrypt(cipher, "MeiShiKuaiDian01"));
        try {
            assertNotEquals(json, AESOperator.decrypt(cipher, "MeiShiKu12345678"));
        } catch (Exception refused) {
            // a bad padding is the usual answer to a wrong key
        }
    }

    @Test
    public void preferencesKeepTheTypeOfTheValue() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        SPUtils.put(c, "f", "s", "text");
        SPUtils.put(c, "f", "i", 7);
        SPUtils.put(c, "f", "b", true);
        SPUtils.put(c, "f", "l", 9L);
        SPUtils.put(c, "f", "d", 1.5f);
        SPUtils.put(c, "f", "o", new StringBuilder("other"));
        assertEquals("text", SPUtils.get(c, "f", "s", ""));
        assertEquals(7, SPUtils.get(c, "f", "i", 0));
        assertEquals(true, SPUtils.get(c, "f", "b", false));
        assertEquals(9L, SPUtils.get(c, "f", "l", 0L));
        assertEquals(1.5f, SPUtils.get(c, "f", "d", 0f));
        assertEquals("other", SPUtils.get(c, "f", "o", ""));
        SPUtils.remove(c, "f", "s");
        assertEquals("", SPUtils.get(c, "f", "s", ""));
        SPUtils.clear(c, "f");
        assertEquals(0, SPUtils.get(c, "f", "i", 0));
    }

    @Test
    public void pinyinIsLowerCaseWithoutSpacesAndKeepsOtherCharacters() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("gongbaojiding", parser.getSelling("宫保鸡丁"));
        assertEquals("KFCquanjiatong2", parser.getSelling("KFC全家桶2"));
        assertEquals("", parser.getSelling(""));
    }

    @Test
    public void theCityTableFindsCitiesByTheStartOfTheirName() {
        CityDao dao = new CityDao(RuntimeEnvironment.getApplication());
        City wuhan = dao.getCity("武汉");
        assertEquals(169, wuhan.getCityId());
        assertEquals("武汉市", wuhan.getName());
        assertEquals(1, dao.getCity("北京").getCityId());
        assertEquals(2, dao.getCity("深圳").getCityId());
        City none = dao.getCity("上海");
        assertEquals(0, none.getCityId());
        assertNull(none.getName());
        List<City> all = dao.getCitys();
        assertEquals(3, all.size());
        // a second helper on the same database does not load the rows again
        assertEquals(3, new CityDao(RuntimeEnvironment.getApplication()).getCitys().size());
    }
}
