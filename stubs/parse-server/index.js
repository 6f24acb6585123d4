// Stands in for the app's hosted Parse backend: Parse Server on local PostgreSQL (see start.sh), with the
// app's cloud functions (cloud/); mails it would send are stored in class SentMail.
const path = require('path');
process.chdir(path.join(__dirname, '.data', 'files')); // the fs files adapter writes under the cwd
const { ParseServer } = require('parse-server');

ParseServer.startApp({
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: 'cyviro-local-master-key',
  appName: 'CyviRo',
  databaseURI: 'postgres://postgres@127.0.0.1:5433/parse',
  serverURL: 'http://127.0.0.1:1337/parse',
  publicServerURL: 'http://127.0.0.1:1337/parse',
  host: '127.0.0.1',
  port: 1337,
  mountPath: '/parse',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  fileUpload: { enableForPublic: true, enableForAnonymousUser: true },
  passwordPolicy: { resetPasswordSuccessOnInvalidEmail: false },
  // Parse Server answers a reset for an unknown e-mail with 101; the hosted backend answered 205 (EMAIL_NOT_FOUND).
  middleware: (req, res, next) => {
    const json = res.json.bind(res);
    if (req.path === '/parse/requestPasswordReset') res.json = b => json(b && b.code === 101 ? { ...b, code: 205 } : b);
    next();
  },
  filesAdapter: '@parse/fs-files-adapter',
  emailAdapter: {
    sendMail: m => new Parse.Object('SentMail').save({ to: m.to, subject: m.subject, text: m.text, ACL: new Parse.ACL() }, { useMasterKey: true }),
  },
});
