// Stand-in for the contract service of the project cloud or of the real-estate cloud, reached
// through DispatchServiceHelper: it checks the invoice write-back it is handed and answers with
// errorcode ("0000" when taken) and errormsg.
package stubs.contract;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ContractServiceStub {

    private final String systemSource;

    public ContractServiceStub(String systemSource) {
        this.systemSource = systemSource;
    }

    public JSONObject updateContractInvoiceInfo(JSONObject param) {
        JSONObject answer = new JSONObject();
        JSONArray bills = param.getJSONArray("BillInfos");
        JSONObject invoice = param.getJSONObject("invoiceData");
        String error = null;
        if (invoice == null || invoice.getString("invoiceno") == null) {
            error = "invoiceData has no invoiceno";
        } else if (bills == null || bills.isEmpty()) {
            error = "no BillInfos";
        } else {
            for (int i = 0; i < bills.size() && error == null; i++) {
                JSONObject bill = bills.getJSONObject(i);
                if (bill.getString("contractno") == null) {
                    error = "bill " + bill.getString("billno") + " has no contractno";
                } else if (!String.valueOf(bill.getString("systemsource")).contains(systemSource)) {
                    error = "bill " + bill.getString("billno") + " is not of " + systemSource;
                }
            }
        }
        answer.put("errorcode", error == null ? "0000" : "9999");
        answer.put("errormsg", error == null ? "invoice " + invoice.getString("invoiceno") + " written to its contracts" : error);
        return answer;
    }
}
