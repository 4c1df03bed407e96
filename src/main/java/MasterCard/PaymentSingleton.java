package MasterCard;

import i.d.c.g_2;

public class PaymentSingleton {

    private static final PaymentSingleton instance = new PaymentSingleton();

    static {
        new g_2().b();
    }

    private PaymentSingleton(){

    }

    public static PaymentSingleton getInstance(){
        return instance;
    }

    public void recordPayment(String data){

    }

}
