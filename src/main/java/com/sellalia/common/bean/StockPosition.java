/*
 * Holds one holding or fund row: account, market and security codes, name, cost and price figures,
 * profit and asset totals, plus start and requesNum. Most values are strings, and each String
 * getter returns an empty string when its field is null, so callers can display or join them
 * without null checks. The int getters return the raw value, which is 0 when never set. Setters
 * store the given value unchanged, null included, so the null-to-empty rule applies only when
 * reading through a getter.
 */
package com.sellalia.common.bean;

public class StockPosition  extends StockBaseBean {

    public String Account;

    /**
     * Int fields default to 0 and their getters pass that through, so a 0 cannot be told apart
     * from a value that was never set.
     */
    public int Zjye;
    public int Scdm;
    /**
     * Reading a String field through its getter gives "" instead of null, but reading the public
     * field directly can still give null.
     */
    public String Zqdm;
    public String Name;
    public String type;
    public String Ccjj;
    public String Cbj;
    public int Kyye;
    public int HaveNum;
    public String zyk;
    public String fdyk;
    public String totalloss;
    public String totallbl;
    public int start;
    public int requesNum;
    public String dataStop;
    public String dataStart;
    public String zsz;
    public String zzc;
    public String Zxj;
    public String kqzj;
    public String kyzj;
    public String cjsz;
    /**
     * nowPrice has no getter or setter and is reached only as a public field, so it never gets the
     * null-to-empty treatment.
     */
    public String nowPrice;

    public String getAccount() {
        return Account == null?"":Account;
    }

    /**
     * Reads the inherited field bz with the same null-to-empty rule as the fields declared in this
     * class.
     */
    public String getBz() {
        return bz == null?"":bz;
    }

    public String getCbj() {
        return Cbj == null?"":Cbj;
    }

    public String getCcjj() {
        return Ccjj == null?"":Ccjj;
    }

    public String getCjsz() {
        return cjsz == null?"":cjsz;
    }

    public String getDataStart() {
        return dataStart == null?"":dataStart;
    }

    public String getDataStop() {
        return dataStop == null?"":dataStop;
    }

    public String getName() {
        return Name == null?"":Name;
    }

    public String getZqdm() {
        return Zqdm == null?"":Zqdm;
    }

    public String getZxj() {
        return Zxj == null?"":Zxj;
    }

    public String getZzc() {
        return zzc == null?"":zzc;
    }

    public String getFdyk() {
        return fdyk == null?"":fdyk;
    }

    public String getKqzj() {
        return kqzj == null?"":kqzj;
    }

    public String getKyzj() {
        return kyzj == null?"":kyzj;
    }

    public String getTotalloss() {
        return totalloss == null?"":totalloss;
    }

    public String getType() {
        return type == null?"":type;
    }

    public String getZsz() {
        return zsz == null?"":zsz;
    }

    public String getZyk() {
        return zyk == null?"":zyk;
    }

    public String getTotallbl() {
        return totallbl == null?"":totallbl;
    }

    public int getHaveNum() {
        return HaveNum;
    }

    public int getKyye() {
        return Kyye;
    }

    public int getRequesNum() {
        return requesNum;
    }

    public int getScdm() {
        return Scdm;
    }

    public int getStart() {
        return start;
    }

    public int getZjye() {
        return Zjye;
    }

    /**
     * Setters assign exactly what they are given, null included; null turns into "" only when read
     * back through the matching getter.
     */
    public void setAccount(String Account) {
        this.Account = Account;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public void setCbj(String Cbj) {
        this.Cbj = Cbj;
    }

    public void setCcjj(String Ccjj) {
        this.Ccjj = Ccjj;
    }

    public void setCjsz(String cjsz) {
        this.cjsz = cjsz;
    }

    public void setDataStart(String dataStart) {
        this.dataStart = dataStart;
    }

    public void setDataStop(String dataStop) {
        this.dataStop = dataStop;
    }

    public void setFdyk(String fdyk) {
        this.fdyk = fdyk;
    }

    public void setKqzj(String kqzj) {
        this.kqzj = kqzj;
    }

    public void setKyzj(String kyzj) {
        this.kyzj = kyzj;
    }

    /**
     * The parameter differs from the field Name only in case, so the assignment needs no this
     * prefix.
     */
    public void setName(String name) {
        Name = name;
    }

    public void setTotalloss(String totalloss) {
        this.totalloss = totalloss;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setZsz(String zsz) {
        this.zsz = zsz;
    }

    public void setZqdm(String zqdm) {
        Zqdm = zqdm;
    }

    public void setZxj(String zxj) {
        Zxj = zxj;
    }

    public void setZyk(String zyk) {
        this.zyk = zyk;
    }

    public void setZzc(String zzc) {
        this.zzc = zzc;
    }
    public void setHaveNum(int HaveNum) {
        this.HaveNum = HaveNum;
    }

    public void setKyye(int Kyye) {
        this.Kyye = Kyye;
    }

    public void setRequesNum(int requesNum) {
        this.requesNum = requesNum;
    }

    public void setScdm(int Scdm) {
        this.Scdm = Scdm;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setTotallbl(String totallbl) {
        this.totallbl = totallbl;
    }

    public void setZjye(int Zjye) {
        this.Zjye = Zjye;
    }
}
