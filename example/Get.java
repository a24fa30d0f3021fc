import com.github.torbemex.entity.StringEntity;
import com.github.torbemex.handler.StringResponseHandler;
import com.github.torbemex.httpclient.HttpClient;

import java.io.IOException;

/**
 * GET the URL given as the argument and print the status code and the body
 */
public class Get {

    public static void main(String[] args) throws IOException {
        // Expects the URL as the first argument; running with no argument throws
        // ArrayIndexOutOfBoundsException.
        StringEntity entity = HttpClient.defaultInstance().get(args[0], StringResponseHandler.getInstance());
        System.out.println(entity.getCode());
        System.out.println(entity.getContent());
    }

}
