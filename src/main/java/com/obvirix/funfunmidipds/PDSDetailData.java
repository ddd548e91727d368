/*
 * Holds a delete password and description text for one detail entry.
 */
package com.obvirix.funfunmidipds;

public class PDSDetailData {

    String m_StrDeletePassword;
    String m_StrDescription;

    PDSDetailData() {
    }

}
