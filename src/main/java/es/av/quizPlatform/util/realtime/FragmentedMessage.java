/*
 * Collects the pieces of one multi-packet message into a buffer sized to the announced total, and
 * counts the bytes received so the caller can tell when the message is whole.
 */
package es.av.quizPlatform.util.realtime;

class FragmentedMessage {

    private byte[] fragmentedBuffer=null;
    private int totalMsgLength = 0;
    private int bytesReceivedFragmented = 0;

    public FragmentedMessage(int totalMsgLength){
        this.fragmentedBuffer = new byte[totalMsgLength];
        this.totalMsgLength = totalMsgLength;
    }

    public void addToBuffer(byte[] buffer, int init, int length){
        // buffer is read from index 0, while init is the offset into the assembled message; if
        // init plus length runs past totalMsgLength, the copy throws
        // ArrayIndexOutOfBoundsException after the count has already grown.
        bytesReceivedFragmented += length;
        for (int i=0;i<length;i++){
            fragmentedBuffer[init+i] = buffer[i];
        }
    }

    public boolean isCompleted(){
        return (bytesReceivedFragmented >= totalMsgLength);
    }

    public byte[] getFragmentedBuffer() {
        return fragmentedBuffer;
    }

    public void setFragmentedBuffer(byte[] fragmentedBuffer) {
        this.fragmentedBuffer = fragmentedBuffer;
    }

    public int getBytesReceivedFragmented() {
        return bytesReceivedFragmented;
    }

    public void setBytesReceivedFragmented(int bytesReceivedFragmented) {
        this.bytesReceivedFragmented = bytesReceivedFragmented;
    }
}
