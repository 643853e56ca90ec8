package kd.imc.bdm.common.helper;

public class AllEleAuthHelper {

    /**
     * @param isElePaper 发票的 iselepaper：1 为数电纸质发票
     */
    public static boolean isElePaper(String isElePaper) {
        return "1".equals(isElePaper);
    }
}
