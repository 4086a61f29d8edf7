package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;

import amat.juragankontrakan.activity.MainActivity;
import org.junit.Test;

public class FlowSmokeTest extends AppFlow {
    @Test
    public void signUpReachesMain() {
        MainActivity main = signUpWithRoomType();
        assertEquals("1", query("SELECT ID_OWNER FROM TABLE_OWNER"));
        assertEquals(2, count("TABLE_TYPE_ROOM"));
    }
}
