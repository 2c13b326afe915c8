/* Stand-in consent script, served by stubs/server for scripts.example and cdn.cookielaw.org under
   /scripttemplates/: gives the page the objects that the app's consent bridge reads (app/consent). */
(function (w) {
  var groups = "C0001:1,C0002:0,C0003:0,C0004:0";
  var consent = { groups: groups, given: false };
  w.OneTrust = {
    otCookieData: [{ name: "OptanonConsent", value: "groups=" + encodeURIComponent(groups) }],
    GetDomainData: function () {
      return { Groups: [{ CustomGroupId: "C0001", Parent: "" }], ConsentIntegrationData: { consentPayload: consent } };
    },
    getGeolocationData: function () { return { country: "US", state: "" }; },
    getVendorConsentsRequestV2: function (callback) { return callback({ gdprApplies: false, tcString: "" }); }
  };
  w.Optanon = { getVendorConsentsRequest: function (callback) { return callback({ gdprApplies: false }); } };
})(window);
