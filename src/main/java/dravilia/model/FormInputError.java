/*
 * Pairs a message id with a lazy flag that decides whether the message is held back once the field
 * is touched; equality and hashing use both fields.
 */
package dravilia.model;

/**
 * フォーム入力のエラーを表現します。
 */
public final class FormInputError {

    private final int messageId;
    private final boolean lazy;
    public FormInputError(int messageId, boolean lazy) {
        this.messageId = messageId;
        this.lazy = lazy;
    }

    /**
     * Returns null only when the error is lazy and touched is true; every other combination
     * returns the stored id. Example: with lazy=true, touched=false gives the id and touched=true
     * gives null, while lazy=false gives the id either way.
     */
    public final Integer resolveMessageId(boolean touched) {
        Integer result;
        if (!touched || !this.lazy) {
            result = this.messageId;
        } else {
            result = null;
        }

        return result;
    }
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof FormInputError) {
                FormInputError otherError = (FormInputError)other;
                if (this.messageId == otherError.messageId && this.lazy == otherError.lazy) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {

        // Takes 31 times the id's hash and adds 1 or 0 for the flag, matching the two fields that
        // equals compares.
        int result = Integer.hashCode(this.messageId) * 31;
        int lazyHash = this.lazy ? 1 : 0;

        return result + lazyHash;
    }
    @Override
    public String toString() {
        return "FormInputError(messageId=" + this.messageId + ", lazy=" + this.lazy + ")";
    }
}
