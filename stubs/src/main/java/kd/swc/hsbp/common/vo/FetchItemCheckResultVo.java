// Stand-in for the salary base platform's fetch item check result (kd.swc.hsbp): the result code and the names it names.
package kd.swc.hsbp.common.vo;

import java.util.List;

public class FetchItemCheckResultVo {

    private final String checkResult;
    private final List<String> nameList;

    public FetchItemCheckResultVo(String checkResult) {
        this(checkResult, null);
    }

    public FetchItemCheckResultVo(String checkResult, List<String> nameList) {
        this.checkResult = checkResult;
        this.nameList = nameList;
    }

    public String getCheckResult() {
        return checkResult;
    }

    public List<String> getNameList() {
        return nameList;
    }
}
