package vpn.control

import java.nio.ByteBuffer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

suspend fun launchJobData(controlClient: ControlClient, coScope: CoroutineScope) {
    // Rendezvous channel: each send suspends until the emitter receives, so a buffer is cleared
    // again only after the other one has been handed over.
    val sync = Channel<ByteBuffer>();
    val readBufferAlpha = ByteBuffer.allocate(controlClient.settings().bufferSize);
    val readBufferBeta = ByteBuffer.allocate(controlClient.settings().bufferSize);

    controlClient.emitterJob = controlClient.launch(controlClient.emitterContext) {
        launchJobDataEmitter(controlClient, sync)
    };



    while (coScope.isActive) {

        //Fill First Buffer
        readBufferAlpha.clear();
        val bytesReadFirst = controlClient.service().ipInput.read(readBufferAlpha.array(), 0, controlClient.settings().bufferSize);
        // -1: the interface was closed, so no more packets come.
        if (bytesReadFirst < 0) break;
        // Setting position to the byte count makes flip limit the buffer to exactly the data just
        // read.
        readBufferAlpha.position(bytesReadFirst);
        readBufferAlpha.flip();
        //Send Buffer for transmission
        sync.send(readBufferAlpha);

        //Stop once the scope is no longer active.
        if (!coScope.isActive) {
            break;
        }

        //Read 2nd buffer
        readBufferBeta.clear();
        val bytesReadSecond = controlClient.service().ipInput.read(readBufferBeta.array(), 0, controlClient.settings().bufferSize);
        if (bytesReadSecond < 0) break;
        readBufferBeta.position(bytesReadSecond);
        readBufferBeta.flip();

        //Send 2nd buffer for transmission
        sync.send(readBufferBeta);
    }
    // Ends the emitter once it has sent what it was handed.
    sync.close();
}
