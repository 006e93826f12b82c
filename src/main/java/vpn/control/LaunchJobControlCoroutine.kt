/*
 * Drains the client's control queue, writing each unit into one reused 1500-byte buffer and
 * sending it to the client's output, until a 0 is taken or the scope ends.
 */
package vpn.control

import java.nio.ByteBuffer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

import protocol.FramedUnit
import protocol.PayloadUnit

suspend fun launchJobControl(controlClient: ControlClient, coScope: CoroutineScope) {
    val mbb = ByteBuffer.allocate(1500);
    while (coScope.isActive) {
        val message = controlClient.controlQueue.take();
        // A queued 0 stops the loop
        if (message == 0) break;
        mbb.clear();
        if (message is FramedUnit) {
            message.writeTo(mbb)
        } else if (message is PayloadUnit) {
            mbb.putShort(4096.toShort());
            // The length short is the payload length plus 8, so a 100-byte payload writes 108.
            mbb.putShort((message.payloadLength() + 8).toShort());
            message.writeTo(mbb);
        } else {
            throw (Exception("Invalid Control Unit"));
        }
        mbb.flip();
        controlClient.output().send(mbb);
    }
}
