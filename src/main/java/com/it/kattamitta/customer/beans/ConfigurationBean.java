/*
 * Pairs a configuration key with its string value and passes the pair between Android components
 * as a Parcelable, writing and reading the key before the value. Equality and hashing use both
 * strings, so two beans match only when both key and value are equal.
 */
package com.it.kattamitta.customer.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigurationBean implements Parcelable {
    private String configKey;
    private String configValue;

    public ConfigurationBean() {
    }

    public String getConfigKey() {
        return configKey;
    }

    public void setConfigKey(String configKey) {
        this.configKey = configKey;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }

    /**
     * Must read in the same order writeToParcel writes: key first, then value.
     */
    private ConfigurationBean(Parcel in) {
        configKey = in.readString();
        configValue = in.readString();
    }

    public static final Creator<ConfigurationBean> CREATOR = new Creator<ConfigurationBean>() {
        @Override
        public ConfigurationBean createFromParcel(Parcel in) {
            return new ConfigurationBean(in);
        }

        @Override
        public ConfigurationBean[] newArray(int size) {
            return new ConfigurationBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(getConfigKey());
        parcel.writeString(getConfigValue());
    }

    @Override
    public String toString() {
        return "ConfigurationBean{" +
                "configKey='" + configKey + '\'' +
                ", configValue='" + configValue + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // instanceof also accepts subclasses. Both getters on this object must return non-null, or
        // the comparison throws.
        if (o instanceof ConfigurationBean) {

            ConfigurationBean that = (ConfigurationBean) o;

            return getConfigKey().equals(that.getConfigKey()) && getConfigValue().equals(that.getConfigValue());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the two string hashes as 31 * key + value. For key "a" and value "b" that is 31
        // * 97 + 98 = 3105.
        int result = getConfigKey().hashCode();
        result = 31 * result + getConfigValue().hashCode();
        return result;
    }
}
