package MasterCard;

import com.google.gson.GsonBuilder;

public class PaymentSingleton {

    private static final PaymentSingleton instance = new PaymentSingleton();

    static {
        new GsonBuilder().create();
    }

    private PaymentSingleton(){

    }

    public static PaymentSingleton getInstance(){
        return instance;
    }

    public void recordPayment(String data){

    }

}
