/*
 * Serializable bean of twenty-one String properties, each with a plain getter and setter and no
 * checks. DOMParser fills it by matching each property name exactly to a child tag name, and
 * BeanWriter fills it by matching request parameter or column names ignoring case. Because every
 * property is a String, each value keeps its source text as it came.
 */
package pe.draberex.util.xml;

import java.io.Serializable;

public class ReciboDTO implements Serializable {

    /**
     * Values are held as text, so in the sample XML nuRecibo 000002560 keeps its leading zeros and
     * moRecibo 15.00 keeps its trailing zeros.
     */
    private String feRecibo;
    private String nuRecibo;
    private String coAgencia;
    private String coCajero;
    private String coTributo;
    private String tiDocumento;
    private String nuDocumento;
    private String moRecibo;
    private String hoRecibo;
    private String coDigitoChequeo;
    private String coUsuario;

    /**
     * Like the fields above, each is set from the text of its matching tag or key; DOMParser
     * writes "" when that tag is absent.
     */
    private String coBanco;
    private String coTipoLocal;
    private String coTipoPapel;
    private String coTipoActa;
    private String nuActa;
    private String preNom;
    private String priApe;
    private String segApe;

    /**
     * From XML, the sample's <esPago>null</esPago> yields the four-letter string "null", not a
     * Java null, and the empty dniRegistrador tag yields "".
     */
    private String esPago;
    private String dniRegistrador;


    /**
     * Introspection derives the property name feRecibo from this accessor pair, so renaming the
     * setter and getter changes which tag, parameter or column fills the field.
     */
    public void setFeRecibo(String feRecibo) {
        this.feRecibo = feRecibo;
    }

    public String getFeRecibo() {
        return feRecibo;
    }

    public void setNuRecibo(String nuRecibo) {
        this.nuRecibo = nuRecibo;
    }

    public String getNuRecibo() {
        return nuRecibo;
    }

    public void setCoAgencia(String coAgencia) {
        this.coAgencia = coAgencia;
    }

    public String getCoAgencia() {
        return coAgencia;
    }

    public void setCoCajero(String coCajero) {
        this.coCajero = coCajero;
    }

    public String getCoCajero() {
        return coCajero;
    }

    public void setCoTributo(String coTributo) {
        this.coTributo = coTributo;
    }

    public String getCoTributo() {
        return coTributo;
    }

    public void setTiDocumento(String tiDocumento) {
        this.tiDocumento = tiDocumento;
    }

    public String getTiDocumento() {
        return tiDocumento;
    }

    public void setNuDocumento(String nuDocumento) {
        this.nuDocumento = nuDocumento;
    }

    public String getNuDocumento() {
        return nuDocumento;
    }

    public void setMoRecibo(String moRecibo) {
        this.moRecibo = moRecibo;
    }

    public String getMoRecibo() {
        return moRecibo;
    }

    public void setHoRecibo(String hoRecibo) {
        this.hoRecibo = hoRecibo;
    }

    public String getHoRecibo() {
        return hoRecibo;
    }

    public void setCoDigitoChequeo(String coDigitoChequeo) {
        this.coDigitoChequeo = coDigitoChequeo;
    }

    public String getCoDigitoChequeo() {
        return coDigitoChequeo;
    }

    public void setCoBanco(String coBanco) {
        this.coBanco = coBanco;
    }

    public String getCoBanco() {
        return coBanco;
    }

    public void setCoTipoLocal(String coTipoLocal) {
        this.coTipoLocal = coTipoLocal;
    }

    public String getCoTipoLocal() {
        return coTipoLocal;
    }

    public void setCoTipoPapel(String coTipoPapel) {
        this.coTipoPapel = coTipoPapel;
    }

    public String getCoTipoPapel() {
        return coTipoPapel;
    }

    public void setCoTipoActa(String coTipoActa) {
        this.coTipoActa = coTipoActa;
    }

    public String getCoTipoActa() {
        return coTipoActa;
    }

    public void setNuActa(String nuActa) {
        this.nuActa = nuActa;
    }

    public String getNuActa() {
        return nuActa;
    }

    public void setPreNom(String preNom) {
        this.preNom = preNom;
    }

    public String getPreNom() {
        return preNom;
    }

    public void setPriApe(String priApe) {
        this.priApe = priApe;
    }

    public String getPriApe() {
        return priApe;
    }

    public void setSegApe(String segApe) {
        this.segApe = segApe;
    }

    public String getSegApe() {
        return segApe;
    }

    public void setCoUsuario(String coUsuario) {
        this.coUsuario = coUsuario;
    }

    public String getCoUsuario() {
        return coUsuario;
    }

    public void setEsPago(String esPago) {
        this.esPago = esPago;
    }

    public String getEsPago() {
        return esPago;
    }

    public void setDniRegistrador(String dniRegistrador) {
        this.dniRegistrador = dniRegistrador;
    }

    public String getDniRegistrador() {
        return dniRegistrador;
    }

}
