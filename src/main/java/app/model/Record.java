/*
 * Key-value pair fixed at construction, also carrying a default nickname and the answer inherited
 * from Choice.
 */
package app.model;

public final class Record extends Choice {
    public String nickname = "user2048";
    public Record(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String key;
    public String value;
}
