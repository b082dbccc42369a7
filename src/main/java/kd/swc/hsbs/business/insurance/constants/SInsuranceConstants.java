/*
 * Holds shared property keys and a country id constant for insurance fetch configuration code.
 */
package kd.swc.hsbs.business.insurance.constants;

public class SInsuranceConstants {

    private SInsuranceConstants() {

    }

    /**
     * 保险常量
     */
    public static final String COUNTRY = "country";
    /**
     * Dotted key that reads the id of the referenced country object.
     */
    public static final String COUNTRY_ID = "country.id";
    /**
     * 中国区ID
     */
    public static final Long COUNTRY_ID_CHINA = 1000001L;

    public static final String COUNTRY_NAME = "country.name";
    public static final String CREATE_ORG_ID = "createorg.id";
    public static final String FETCH_SRC = "fetchsrc";
    public static final String BASE_FETCH_ITEM = "basefetchitem";

}
