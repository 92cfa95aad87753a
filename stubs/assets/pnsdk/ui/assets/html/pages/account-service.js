/* Stand-in for the PnSDK account service (the SDK maker's sign-in server: sign-in, receipt check, prices,
   bug reports, service pages, session / anti-addiction status): not the real service. It answers from its
   input only: an unsigned JWT (alg "none"; payload uid, guid, appid, provider, iat, exp, guest, age, the form
   PnJwtUtil reads) for a sign-in, an order id for a receipt a billing stand-in issued (orderId "GPA.test-..."
   from Google's, "test-..." from Huawei's), no prices, no service pages, no restriction; it sends no codes, so
   it refuses sms and email sign-in, and keeps no bug report. */
var PnAccountService = (function () {
    function b64url(s) {
        return btoa(unescape(encodeURIComponent(s))).replace(/\+/g, '-').replace(/\//g, '_').replace(/=+$/, '');
    }

    function hash(s) { // FNV-1a, so one account gets one uid
        var h = 2166136261;
        for (var i = 0; i < s.length; i++) h = Math.imul(h ^ s.charCodeAt(i), 16777619) >>> 0;
        return String(h);
    }

    function answer(v) { return Promise.resolve(v); }

    return {
        // {params, provider, openid, idtoken?, email?, code?} -> {jwt} or null (none for sms / email: no code was sent)
        signIn: function (r) {
            var p = r.params || {}, guest = r.provider === 'guest';
            var id = guest ? (p.guid || p.deviceid) : r.openid;
            if (!r.provider || !id || r.provider === 'sms' || r.provider === 'email') return answer(null);
            var now = Math.floor(Date.now() / 1000);
            var payload = {uid: hash(r.provider + ':' + id), guid: p.guid || '', appid: p.appid || '', provider: r.provider,
                iat: now, exp: now + 30 * 86400, guest: guest ? 1 : 0, age: 0};
            return answer({jwt: b64url('{"alg":"none","typ":"JWT"}') + '.' + b64url(JSON.stringify(payload)) + '.'});
        },
        // {provider, identifier} -> {sent:false}: this stand-in sends nothing
        sendCode: function () { return answer({sent: false}); },
        // {productid, receipt:{INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE}} -> {orderid} or null
        verifyReceipt: function (r) {
            try {
                var receipt = typeof r.receipt === 'string' ? JSON.parse(r.receipt) : r.receipt;
                var d = JSON.parse(receipt.INAPP_PURCHASE_DATA);
                var issued = /^(GPA\.)?test-/, ok = issued.test(d.orderId) && d.productId === r.productid && d.purchaseState === 0 && !!d.purchaseToken;
                return answer(ok ? {orderid: 'PN-' + d.orderId.replace(issued, '')} : null);
            } catch (e) {
                return answer(null);
            }
        },
        // {productIdentifiers} -> no prices
        prices: function () { return answer({products: [], locale: ''}); },
        // {text, request} -> {received} (nothing is kept)
        bugReport: function (r) { return answer({received: !!(r && r.text)}); },
        // {name} -> no page for any service
        serviceUrl: function () { return answer(''); },
        // {jwt} -> no restriction
        session: function () { return answer({status: ''}); }
    };
})();
