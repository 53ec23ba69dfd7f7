package us.ixtaro.hp.common;

/**
 * The kinds of data folders the application keeps (see Application.getFolder).
 */
public enum DataTypes {
    DOCUMENTS,
    USER
}
